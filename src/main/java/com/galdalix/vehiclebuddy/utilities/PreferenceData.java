/*
 * Describes one preference: a display name, a SharedPreferences key, a type code, and a default
 * value kept in the field that matches the type. getValue formats the value as a string, either
 * from the stored field or from SharedPreferences with the stored value as fallback.
 */
package com.galdalix.vehiclebuddy.utilities;

import android.content.SharedPreferences;

public class PreferenceData {
	public static final int TYPE_STRING = 0;
	public static final int TYPE_INT = 1;
	public static final int TYPE_LONG = 2;
	public static final int TYPE_FLOAT = 3;
	public static final int TYPE_BOOLEAN = 4;

	private String m_name = "";
	private String m_key = "";
	private boolean m_boolVal = false;
	private int m_intVal = 0;
	private long m_longVal = 0;
	private float m_floatVal = 0;
	private String m_stringVal = "";

	/**
	 * Selects which value field is meaningful. The constructors do not tie it to the overload
	 * used, so the caller must pass a code that matches the value. Any code other than the four
	 * non-string ones is treated as a string.
	 */
	private int m_type = TYPE_STRING;

	/**
	 * Package-private, leaving every field at its default: empty strings, zeros, false and the
	 * string type.
	 */
	PreferenceData() {
	}

	public PreferenceData(String name, String key, float value, int type) {
		m_name = name;
		m_key = key;
		m_floatVal = value;
		m_type = type;
	}

	public PreferenceData(String name, String key, int value, int type) {
		m_name = name;
		m_key = key;
		m_intVal = value;
		m_type = type;
	}

	public PreferenceData(String name, String key, long value, int type) {
		m_name = name;
		m_key = key;
		m_longVal = value;
		m_type = type;
	}

	public PreferenceData(String name, String key, String value, int type) {
		m_name = name;
		m_key = key;
		m_stringVal = value;
		m_type = type;
	}

	public PreferenceData(String name, String key, boolean value, int type) {
		m_name = name;
		m_key = key;
		m_boolVal = value;
		m_type = type;
	}

	public String getName() {
		return m_name;
	}

	public String getKey() {
		return m_key;
	}

	public boolean getBoolean() {
		return m_boolVal;
	}

	public int getInt() {
		return m_intVal;
	}

	public long getLong() {
		return m_longVal;
	}

	public float getFloat() {
		return m_floatVal;
	}

	public String getString() {
		return m_stringVal;
	}

	public int getType() {
		return m_type;
	}

	public String getValue() {
		String value;

		switch (m_type) {
		case TYPE_BOOLEAN:
			value = Boolean.toString(m_boolVal);
			break;
		case TYPE_FLOAT:
			value = Float.toString(m_floatVal);
			break;
		case TYPE_INT:
			value = Integer.toString(m_intVal);
			break;
		case TYPE_LONG:
			value = Long.toString(m_longVal);
			break;
		default:
			// A null string value is rendered as the text null rather than returned as null.
			value = m_stringVal == null ? "null" : m_stringVal;
			break;
		}
		return value;
	}

	public String getValue(SharedPreferences prefs) {
		String value;

		switch (m_type) {
		case TYPE_BOOLEAN:
			value = Boolean.toString(prefs.getBoolean(m_key, m_boolVal));
			break;
		case TYPE_FLOAT:
			value = Float.toString(prefs.getFloat(m_key, m_floatVal));
			break;
		case TYPE_INT:
			value = Integer.toString(prefs.getInt(m_key, m_intVal));
			break;
		case TYPE_LONG:
			value = Long.toString(prefs.getLong(m_key, m_longVal));
			break;
		default:
			// When the string default is null, the text null is returned and prefs is not read.
			value = m_stringVal == null ? "null" : prefs.getString(m_key,
					m_stringVal);
			break;
		}
		return value;
	}

	/**
	 * Formats the field selected by the given type code instead of the stored type, so a value set
	 * through another setter can be read without changing the type.
	 */
	public String getValue(int type) {
		String value;

		switch (type) {
		case TYPE_BOOLEAN:
			value = Boolean.toString(m_boolVal);
			break;
		case TYPE_FLOAT:
			value = Float.toString(m_floatVal);
			break;
		case TYPE_INT:
			value = Integer.toString(m_intVal);
			break;
		case TYPE_LONG:
			value = Long.toString(m_longVal);
			break;
		default:
			value = m_stringVal == null ? "null" : m_stringVal;
			break;
		}
		return value;
	}

	public void setName(String str) {
		m_name = str;
	}

	public void setKey(String str) {
		m_key = str;
	}

	public void setBoolean(boolean val) {
		m_boolVal = val;
	}

	public void setInt(int val) {
		m_intVal = val;
	}

	public void setLong(long val) {
		m_longVal = val;
	}

	public void setFloat(float val) {
		m_floatVal = val;
	}

	public void setString(String val) {
		m_stringVal = val;
	}

	public void setType(int type) {
		m_type = type;
	}
}
