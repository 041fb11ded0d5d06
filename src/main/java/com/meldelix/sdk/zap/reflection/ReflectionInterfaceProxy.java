package com.meldelix.sdk.zap.reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Handles reflected fields and methods for an interface
 */
public abstract class ReflectionInterfaceProxy implements InvocationHandler {

    private final Object mInterfaceImplementation;

    /**
     * Creates a new interface proxy for the given interface.
     *
     * @param interfaceClass The class for the interface to implement.
     */
    public ReflectionInterfaceProxy(final Class<?> interfaceClass) {
        // A null interface yields no proxy, so getInterfaceImplementation returns null and the
        // caller must check it before passing it on.
        if(null != interfaceClass) {
            // The proxy is defined in the interface's own loader so that code loaded there can
            // accept it as an instance of that interface.
            ClassLoader classLoader = interfaceClass.getClassLoader();
            Class<?>[] interfaces = {interfaceClass};
            // Passing this makes every call on the proxy, including toString, equals and hashCode,
            // arrive at the subclass's invoke method.
            mInterfaceImplementation = Proxy.newProxyInstance(classLoader, interfaces, this);
        } else {
            mInterfaceImplementation = null;
        }
    }

    public Object getInterfaceImplementation() {
        return mInterfaceImplementation;
    }

    /**
     * A convenience function to get the argument at the given index, cast to the given type
     *
     * @param args     The arguments to get the argument object from
     * @param argIndex The index in the given args to read the object from
     * @param argClass The class to expect from the object
     * @param fallback The value to return if the index cannot be read
     * @param <Type>   The type to expect out of the returned object
     * @return The object stored in the array at the given index
     */
    protected <Type> Type getArgOfType(final Object[] args, final int argIndex, final Class<Type> argClass, Type fallback) {
        // args is null when the proxied method has no parameters; a negative argIndex would still
        // throw ArrayIndexOutOfBoundsException.
        if(null != args && args.length > argIndex && argClass.isInstance(args[argIndex])) {
            // A null element fails isInstance, so a null argument returns the fallback, not null.
            fallback = argClass.cast(args[argIndex]);
        }
        return fallback;
    }

    /**
     * Get the boolean argument at the given index
     *
     * @param args     The arguments to get the argument object from
     * @param argIndex The index in the given args to read the object from
     * @param fallback The value to return if the index cannot be read
     * @return The boolean value found at the requested index
     */
    protected boolean getBooleanArg(final Object[] args, final int argIndex, final boolean fallback) {
        // A null fallback here lets a missing or non-Boolean argument map to the primitive
        // fallback before unboxing.
        final Boolean boolWrapper = getArgOfType(args, argIndex, Boolean.class, null);
        return null != boolWrapper ? boolWrapper : fallback;
    }

    /**
     * Get the int argument at the given index
     *
     * @param args     The arguments to get the argument object from
     * @param argIndex The index in the given args to read the object from
     * @param fallback The value to return if the index cannot be read
     * @return The int value found at the requested index
     */
    protected int getIntArg(final Object[] args, final int argIndex, final int fallback) {
        final Integer intWrapper = getArgOfType(args, argIndex, Integer.class, null);
        return null != intWrapper ? intWrapper : fallback;
    }

    /**
     * Get the string argument at the given index
     *
     * @param args     The arguments to get the argument object from
     * @param argIndex The index in the given args to read the object from
     * @param fallback The value to return if the index cannot be read
     * @return The string value found at the requested index
     */
    protected String getStringArg(final Object[] args, final int argIndex, final String fallback) {
        return getArgOfType(args, argIndex, String.class, fallback);
    }

    /**
     * Checks whether the parameter at the given index is of the given class type
     *
     * @param parameterTypes The parameter types to check
     * @param paramIndex     The index in the given parameters to check
     * @param argClass       The expected type of the parameter
     * @return true if the parameter at the given index is of the given class, false otherwise
     */
    protected boolean isParameterOfType(final Class<?>[] parameterTypes, final int paramIndex, final Class<?> argClass) {
        boolean isArgAtIndexOfGivenType = false;
        if(null != parameterTypes && parameterTypes.length > paramIndex) {
            final Class<?> paramClass = parameterTypes[paramIndex];
            // Compares with identity, so a subclass, a boxed type against its primitive, or a
            // same-named class from another loader all give false.
            isArgAtIndexOfGivenType = paramClass == argClass;
        }
        return isArgAtIndexOfGivenType;
    }

    @Override
    public String toString() {
        String labelString = "<null>";
        if(null != mInterfaceImplementation) {
            // For a Proxy the simple name is the generated proxy class name, not the interface
            // name.
            labelString = mInterfaceImplementation.getClass().getSimpleName();
        }
        return labelString;
    }
}
