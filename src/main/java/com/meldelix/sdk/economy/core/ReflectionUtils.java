/*
 * Writes private, and also final, instance fields by name through reflection; the readObject
 * methods of ApiToken and Session use it to restore their final fields.
 */
package com.meldelix.sdk.economy.core;

import java.lang.reflect.Field;

class ReflectionUtils {

	private static Field getAccessibleField(Object instance, String name)
			throws NoSuchFieldException {
		// getDeclaredField looks only at the object's runtime class, so a field declared in a
		// superclass raises NoSuchFieldException.
		Field field = instance.getClass().getDeclaredField(name);
		field.setAccessible(true);

		return field;
	}

	public static void setObjectField(Object instance, String name,
			Object value) throws IllegalAccessException, NoSuchFieldException {
		Field field = getAccessibleField(instance, name);

		field.set(instance, value);
	}

	public static void setLongField(Object instance, String name, long value)
			throws IllegalAccessException, NoSuchFieldException {

		Field field = getAccessibleField(instance, name);

		field.setLong(instance, value);
	}

	public static void setIntField(Object instance, String name, int value)
			throws IllegalAccessException, NoSuchFieldException {

		Field field = getAccessibleField(instance, name);

		field.setInt(instance, value);
	}
}
