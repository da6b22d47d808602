/*
 * Copies every character printed or written into two sinks: the PrintWriter passed to the
 * constructor, reached through the superclass, and an in-memory StringWriter read back with
 * getStringBuffer. Each override sends its text to the wrapped writer first and then to the copy,
 * so both get the same sequence.
 */
package servlet;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A PrintWriter that prints to two PrintWriters at once
 */
class DualPrintWriter extends PrintWriter
{
    /**
     * Second sink; it wraps _sw so that PrintWriter's own formatting of primitives and objects
     * builds the copy.
     */
    public PrintWriter _pw;

    /**
     * Holds the captured copy; nothing here clears it, so it grows for the writer's whole life.
     */
    public StringWriter _sw = new StringWriter();

    public DualPrintWriter(PrintWriter writer)
    {
        super(writer);
        _pw = new PrintWriter(_sw);
    }

    /**
     * Returns the StringWriter's live buffer rather than a snapshot, so later writes also appear
     * in a buffer already returned.
     */
    public StringBuffer getStringBuffer()
    {
        return _sw.getBuffer();
    }

    public void print(boolean b)
    {
        String str = String.valueOf(b);
        // super.write is used instead of super.print because PrintWriter.print goes through
        // write(String), which is overridden here and would copy the text into _pw a second time.
        super.write(str, 0, str.length());
        _pw.print(b);
    }

    public void print(char c)
    {
        super.write(c);
        _pw.print(c);
    }

    public void print(char[] s)
    {
        // A null array throws a NullPointerException here, before either sink gets anything.
        super.write(s, 0, s.length);
        _pw.print(s);
    }

    public void print(double d)
    {
        String str = String.valueOf(d);
        super.write(str, 0, str.length());
        _pw.print(d);
    }

    public void print(float f)
    {
        String str = String.valueOf(f);
        super.write(str, 0, str.length());
        _pw.print(f);
    }

    public void print(int i)
    {
        String str = String.valueOf(i);
        super.write(str, 0, str.length());
        _pw.print(i);
    }

    public void print(long l)
    {
        String str = String.valueOf(l);
        super.write(str, 0, str.length());
        _pw.print(l);
    }

    public void print(Object obj)
    {
        String str = String.valueOf(obj);
        super.write(str, 0, str.length());
        _pw.print(obj);
    }

    public void print(String s)
    {
        // String.valueOf gives the text null for a null argument, and _pw.print does the same, so
        // both sinks match.
        String str = String.valueOf(s);
        super.write(str, 0, str.length());
        _pw.print(s);
    }

    public void println()
    {
        // Each typed println reuses print and this method, so each sink gets the value and the
        // separator once.
        super.println();
        _pw.println();
    }

    public void println(boolean x)
    {
        print(x);
        println();
    }

    public void println(char x)
    {
        print(x);
        println();
    }

    public void println(char[] x)
    {
        print(x);
        println();
    }

    public void println(double x)
    {
        print(x);
        println();
    }

    public void println(float x)
    {
        print(x);
        println();
    }

    public void println(int x)
    {
        print(x);
        println();
    }

    public void println(long x)
    {
        print(x);
        println();
    }

    public void println(String x)
    {
        print(x);
        println();
    }

    public void write(char[] buf)
    {
        super.write(buf, 0, buf.length);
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
        super.write(s, 0, s.length());
        _pw.write(s);
    }

    public void write(String s, int off, int len)
    {
        super.write(s, off, len);
        _pw.write(s, off, len);
    }

    public void println(Object x)
    {
        print(x);
        println();
    }
}
