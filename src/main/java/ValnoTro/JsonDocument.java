/*
 * Parses JSON text with Jackson into a tree, optionally with relaxed syntax, and navigates it by
 * slash paths. load sets both the root and the selection to the parsed tree. Each select walks
 * again from the root and replaces the selection. getChildCount, getNodeType, getValue and
 * getChildName all read that single selection, so after a failed select they report empty results.
 */
package ValnoTro;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * Reads a JSON text by paths: "/json" is the root, "/json/data/[1]/id" the id of the first element
 * of data (array positions are 1-based). select moves to a node; the other reads are on the
 * selected node.
 */
public class JsonDocument {
    private boolean lenient;
    private JsonNode root;
    private JsonNode selected;

    /**
     * Lenient reading takes comments, single quotes, unquoted names and trailing commas.
     */
    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public void load(String text) throws FeedException {
        // A new mapper is built on every load from the lenient flag as it stands then, so calling
        // setLenient after load has no effect until the next load.
        ObjectMapper mapper = lenient
                ? JsonMapper.builder().enable(JsonReadFeature.ALLOW_JAVA_COMMENTS, JsonReadFeature.ALLOW_SINGLE_QUOTES,
                        JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES, JsonReadFeature.ALLOW_TRAILING_COMMA).build()
                : new ObjectMapper();
        try {
            root = mapper.readTree(text);
        } catch (Exception e) {
            throw new FeedException("rsb:json", "The response is not valid JSON: " + ConfigUtil.getErrorMessage(e));
        }
        // A fresh load resets the selection to the root, dropping any earlier select.
        selected = root;
    }

    /**
     * Selects the node at the path; false (and nothing selected) when there is none. A JSON null is
     * selected, its value null.
     */
    public boolean select(String path) {
        JsonNode node = root;
        String[] parts = ConfigUtil.split(ConfigUtil.normalizePath(path), "/");
        // The first part must be json, which stands for the root itself; anything else, or no
        // document loaded, selects nothing.
        if (node == null || parts.length == 0 || !parts[0].equals("json")) {
            selected = null;
            return false;
        }
        for (int i = 1; i < parts.length && node != null; i++) {
            String part = parts[i];
            // A bracketed part is a 1-based array position, so [1] reads element 0. Jackson's get
            // returns null outside the array, and a part applied to a non-array also gives null,
            // which ends the loop.
            if (part.startsWith("[") && part.endsWith("]")) {
                int index = Integer.parseInt(part.substring(1, part.length() - 1));
                node = node.isArray() ? node.get(index - 1) : null;
            } else {
                // A plain part names an object field; a missing field, or a part applied to a
                // non-object, gives null and ends the walk.
                node = node.isObject() ? node.get(part) : null;
            }
        }
        // A JSON null counts as found but selects nothing, so select returns true while getValue
        // gives null; a MissingNode counts as not found.
        selected = (node == null || node.isNull() || node.isMissingNode()) ? null : node;
        return node != null && !node.isMissingNode();
    }

    /**
     * Elements of a selected array, fields of a selected object.
     */
    public int getChildCount() {
        // Jackson's size counts elements of an array and fields of an object, and gives 0 for
        // scalars.
        return selected == null ? 0 : selected.size();
    }

    /**
     * 0 for an object, 1 for an array, 2 for any other value.
     */
    public int getNodeType() {
        // With nothing selected, the type is 2, the same as for a scalar.
        if (selected != null && selected.isObject()) {
            return 0;
        }
        return selected != null && selected.isArray() ? 1 : 2;
    }

    /**
     * The selected node's text: a string's content with its JSON escapes kept (see
     * ConfigUtil.decodeText), a number or boolean as written, an object or array as JSON text.
     */
    public String getValue() {
        if (selected == null) {
            return null;
        }
        if (selected.isTextual()) {
            // toString gives the quoted JSON form, for example "a\nb" with its quotes. Cutting the
            // first and last characters leaves a\nb with the escape kept, not a real newline.
            String quoted = selected.toString();
            return quoted.substring(1, quoted.length() - 1);
        }
        // asText gives numbers and booleans as text, such as 42 or true; objects and arrays are
        // serialized compactly.
        return selected.isValueNode() ? selected.asText() : selected.toString();
    }

    /**
     * The name of a field of the selected object by its 0-based position, or null when the
     * selection is no object or has no such field.
     */
    public String getChildName(int index) {
        if (selected == null || !selected.isObject()) {
            return null;
        }
        // Field names come in document order, and the walk stops at the requested position; an
        // index that is negative or past the end gives null.
        java.util.Iterator<String> names = selected.fieldNames();
        for (int i = 0; names.hasNext(); i++) {
            String name = names.next();
            if (i == index) {
                return name;
            }
        }
        return null;
    }
}
