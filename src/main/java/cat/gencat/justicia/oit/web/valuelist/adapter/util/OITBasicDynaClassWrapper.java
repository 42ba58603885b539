/*
 * Builds dynamic beans whose property values can also be read through a Map view. Instance
 * creation is overridden so that each bean made here is a DynaBeanWrapper. That wrapper keeps its
 * map in step with every set call.
 */
package cat.gencat.justicia.oit.web.valuelist.adapter.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;

/**
 * Descripció: Classe Dyna de suport
 *
 */


public class OITBasicDynaClassWrapper extends BasicDynaClass {

    /** serialVersionUID. */
    private static final long serialVersionUID = -4732418974980714541L;


    /**
     *
     * @param name     name
     * @param beanClass clazz
     * @param dynaProperties props dynas
     */
    public OITBasicDynaClassWrapper(final String name, final Class<?> beanClass,
        final DynaProperty[] dynaProperties) {
        super(name, beanClass, dynaProperties);
    }

    /**
     * Default Constructor.
     */
    public OITBasicDynaClassWrapper() {
        super();
    }

    @Override
    public DynaBean newInstance() throws IllegalAccessException, InstantiationException {
        // Only the DynaClass of the bean built by the superclass is used; the wrapper itself holds
        // the values.
        return new DynaBeanWrapper(super.newInstance());
    }

    public DynaBean newInstance(Map map)
            throws IllegalAccessException, InstantiationException {
        // The supplied map replaces the live view, so getMap reads come from this map and not from
        // the bean's properties.
        return new DynaBeanWrapper(super.newInstance(),map);
    }

    /**
     * Descripció: Classe internal wrapper dyna
     *
     */
    public static class DynaBeanWrapper extends BasicDynaBean {

        /** serialVersionUID. */
        private static final long serialVersionUID = -5356702748447339823L;

        DynaBean bean;
        Map<String, Object> hMap = new HashMap<String, Object>(0) {

            private static final long serialVersionUID = 4125867870769538283L;

            @Override
            public Object get(final Object key) {
                try {
                    // Reads resolve against the bean's current values. A null key, or a name the
                    // DynaClass lacks, yields null instead of an exception.
                    return DynaBeanWrapper.this.bean.get(key.toString());
                } catch (final NullPointerException npe) {
                } catch (final IllegalArgumentException iae) {
                }
                return null;
            }
        };

        public DynaBeanWrapper(final DynaBean bean) {
            super(bean.getDynaClass());
            // The argument only supplies the DynaClass, and its values are not carried over.
            this.bean = this;
        }

        public DynaBeanWrapper(final DynaClass dynaClass) {
            super(dynaClass);
            this.bean = this;
        }

        public Map<String, Object> getMap() {
            return this.hMap;
        }

        public DynaBeanWrapper(DynaBean bean, Map map) {
            super(bean.getDynaClass());
            this.bean = this;
            this.hMap = map;
        }

        @Override
        public void set(String name, Object value) {
            super.set(name, value);
            // Puts the name with an empty string, so the map's keys show which properties were
            // set. The default map still returns the real value, while a supplied map returns the
            // empty string.
            this.hMap.put(name,"");
        }
    }

}
