/*
 * Wraps an HTTP response so that everything sent through its writer reaches the client and is also
 * kept as text, readable later through getStringBuffer.
 */
package servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper whose writer also keeps a copy of everything written to it.
 */
public class RouterResponseWrapper extends HttpServletResponseWrapper
{
    private HttpServletResponse servletResponse;
    private DualPrintWriter dp;

    public RouterResponseWrapper(HttpServletResponse servletResponse) throws IOException
    {
        super(servletResponse);
        this.servletResponse = servletResponse;
        // Fetches the response's writer at once, so under the servlet rules its output stream can
        // no longer be obtained.
        dp = new DualPrintWriter(servletResponse.getWriter());
    }

    public ServletOutputStream getOutputStream() throws IOException
    {
        // Stream output is refused so that all body text passes through the copying writer.
        throw new IOException("getOutputStream() unsupported");
    }

    public PrintWriter getWriter() throws IOException
    {
        return dp;
    }
    
    public StringBuffer getStringBuffer()
    {
        return dp.getStringBuffer();
    }
}
