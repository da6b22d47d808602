package servlet;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A PrintWriter that prints to two PrintWriters at once
 */
class DualPrintWriter extends PrintWriter
{
    public PrintWriter _pw;

    public StringWriter _sw = new StringWriter();

    public DualPrintWriter(PrintWriter writer)
    {
        super(writer);
        _pw = new PrintWriter(_sw);
    }

    public StringBuffer getStringBuffer()
    {
        return _sw.getBuffer();
    }

    public void print(boolean b)
    {
        super.print(b);
        _pw.print(b);
    }

    public void print(char c)
    {
        super.print(c);
        _pw.print(c);
    }

    public void print(char[] s)
    {
        super.print(s);
        _pw.print(s);
    }

    public void print(double d)
    {
        super.print(d);
        _pw.print(d);
    }

    public void print(float f)
    {
        super.print(f);
        _pw.print(f);
    }

    public void print(int i)
    {
        super.print(i);
        _pw.print(i);
    }

    public void print(long l)
    {
        super.print(l);
        _pw.print(l);
    }

    public void print(Object obj)
    {
        super.print(obj);
        _pw.print(obj);
    }

    public void print(String s)
    {
        super.print(s);
        _pw.print(s);
    }

    public void println()
    {
        super.println();
        _pw.println();
    }

    public void println(boolean x)
    {
        super.println(x);
        _pw.println(x);
    }

    public void println(char x)
    {
        super.println(x);
        _pw.println(x);
    }

    public void println(char[] x)
    {
        super.println(x);
        _pw.println(x);
    }

    public void println(double x)
    {
        super.println(x);
        _pw.println(x);
    }

    public void println(float x)
    {
        super.println(x);
        _pw.println(x);
    }

    public void println(int x)
    {
        super.println(x);
        _pw.println(x);
    }

    public void println(long x)
    {
        super.println(x);
        _pw.println(x);
    }

    public void println(String x)
    {
        super.println(x);
        _pw.println(x);
    }

    public void write(char[] buf)
    {
        super.write(buf);
        _pw.write(buf);
    }

    public void write(char[] buf, int off, int len)
    {
        super.write(buf, off, len);
        _pw.write(buf, off, len);
    }

    public void write(int c)
    {
        super.write(c);
        _pw.write(c);
    }

    public void write(String s)
    {
        super.write(s);
        _pw.write(s);
    }

    public void write(String s, int off, int len)
    {
        super.write(s, off, len);
        _pw.write(s, off, len);
    }

    public void println(Object x)
    {
        super.println(x);
        _pw.println(x);
    }
}
