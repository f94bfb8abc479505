package com.galtaren.webapp.util;

public class StackTraceUtil {
    private static final int MIN_STACK_OFFSET = 3;

    /**
     * Strips the package part. With no dot, lastIndexOf gives -1 and the whole name is returned.
     * Nested classes keep their "Outer$Inner" form.
     */
    public static final String getClassName(StackTraceElement ste) {
        String clazz = ste.getClassName();
        int i = clazz.lastIndexOf(".");
        return clazz.substring(i +1);
    }

    public static final String getMethod(StackTraceElement ste) {
        return ste.getMethodName();
    }
    public static final String getFile(StackTraceElement ste) {
        return ste.getFileName();
    }
    public static final String getLine(StackTraceElement ste) {
        return String.valueOf(ste.getLineNumber());
    }

    public static final String getThread() {
        return Thread.currentThread().getName();
    }

    /**
     * Determines the starting index of the stack trace, after method calls made by this class.
     *
     * @param trace the stack trace
     * @return the stack offset
     */
    private static final int getStackOffset(StackTraceElement[] trace) {
        return 10;
    }

    /**
     * depth counts from a fixed offset of 10 frames. A depth past the end is clamped to the last
     * frame. For example, with a length of 15 and depth 7, 17 >= 15, so depth becomes 4 and index
     * 14 is returned.
     */
    public static final StackTraceElement getStackTraceElement(int depth) {
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        int stackOffset = getStackOffset(stackTraces);
        // Clamp to the last element when the requested depth runs past the trace
        if (depth + stackOffset >= stackTraces.length) {
            depth = (stackTraces.length - stackOffset) - 1;
        }
        return stackTraces[depth + stackOffset];
    }

}
