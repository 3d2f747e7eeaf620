/*
 * Two-way conversion between a value's internal form and its text; mode and options steer the
 * parse.
 */
package ValnoTro;

/**
 * Turns a value's internal form into text and text into the internal form.
 */
interface Converter {

  String format(Object value);

  Object convert(String value, int mode, int options) throws FeedException;
}
