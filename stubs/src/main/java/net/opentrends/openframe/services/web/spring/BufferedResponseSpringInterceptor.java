/* Stand-in for openFrame's BufferedResponseSpringInterceptor, written from the library's calls. */
package net.opentrends.openframe.services.web.spring;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/** Sets the response's buffer size before the handler runs. */
public class BufferedResponseSpringInterceptor extends HandlerInterceptorAdapter {

    private int bufferSize = 8192;

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
        throws Exception {
        response.setBufferSize(bufferSize);
        return true;
    }
}
