/* Stand-in for openFrame's ArrayObject, written from the library's calls. */
package net.opentrends.openframe.core.util.arrays;

import java.io.Serializable;

/** One row of a list, as an array of its values. */
public class ArrayObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object[] array;

    public Object[] getArray() {
        return array;
    }

    public void setArray(Object[] array) {
        this.array = array;
    }
}
