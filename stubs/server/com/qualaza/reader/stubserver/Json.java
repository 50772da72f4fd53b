/*
 * Stand-in: a JSON writer for the stand-in news server (NewsServer). It is not compiled into the
 * app.
 */
package com.qualaza.reader.stubserver;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes maps, lists, strings, numbers, booleans and null on one line. Inside strings the double
 * and single quote are written as \u0022 and \u0027: the app's comment page turns every double
 * quote of a reply into a single quote before parsing it, so quotes in the text must not be
 * literal.
 */
final class Json {

	private Json() {
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			string(sb, (String) value);
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				string(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				write(sb, list.get(i));
			}
			sb.append(']');
		} else {
			string(sb, value.toString());
		}
	}

	private static void string(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\\') {
				sb.append("\\\\");
			} else if (ch == '\n') {
				sb.append("\\n");
			} else if (ch == '"' || ch == '\'' || ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		sb.append('"');
	}
}
