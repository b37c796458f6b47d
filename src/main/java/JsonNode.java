/**
 * Keeps a small JSON tree in which each node is one value and siblings form a singly linked list
 * through next: an object (4) or array (3) holds its first child in value, a string (2) holds a
 * String, an integer (1) holds an Integer, and a member's key sits in name. put and add build the
 * tree, and put turns a repeated key into an array. find searches depth first through children and
 * following siblings. serialize writes compact text, and parse reads such text back through
 * parseValue, which shares a one-element int array as its cursor and returns null on input it
 * rejects. Only integers, strings, arrays and objects are handled, so true, false, null and
 * fractions make parsing fail.
 */
public class JsonNode
{
    /**
     * Node kind: 1 integer, 2 string, 3 array, 4 object. typeOf also yields 6, which makes the
     * caller return null.
     */
    public int type;
    /**
     * Key of an object member; it is null for array elements and for the root that parse returns.
     */
    public String name;
    public Object value;
    public JsonNode next;
    
    public JsonNode(final int type) {
        this.type = type;
    }
    
    /**
     * Adds member s with value o of type n and returns the new node, or returns null when this is
     * not an object. The lookup is the deep find, so a match may sit in a nested container, yet
     * the new array is still attached here. Example: on {"a":"x","b":1}, put("a", 5, 1) gives
     * {"b":1,"a":["x",5]}. For a new key, o becomes the value even for containers; on the array
     * path, add takes o as the name instead.
     */
    public JsonNode put(final String s, final Object o, final int n) {
        if (this.type != 4) {
            return null;
        }
        JsonNode jsonNode;
        if ((jsonNode = this.find(s, false)) != null) {
            if (jsonNode.type == 3) {
                return jsonNode.add(null, o, n);
            }
            // The old scalar or object, when it is a direct child, is unlinked and becomes the
            // first element of a new array of that name, ahead of the new value.
            final boolean moved = this.remove(jsonNode);
            JsonNode add;
            if (this.type != 3 && this.type != 4) {
                add = null;
            }
            else {
                add = this.append(new JsonNode(3));
                add.name = jsonNode.name;
            }
            // A match found deeper than a direct child stays where it is, so the new array holds
            // only o.
            if (moved) {
                jsonNode.name = null;
                add.append(jsonNode);
            }
            return add.add(null, o, n);
        }
        else {
            final JsonNode next = new JsonNode(n);
            next.name = s;
            next.value = o;
            return this.append(next);
        }
    }
    
    /**
     * Appends an element of type n and returns it, or returns null when there is no target. With s
     * null, the target is this node if it is an array; otherwise it is the first array named s
     * that findTyped reaches from here, a search that also covers this node's following siblings.
     */
    public JsonNode add(final String s, final Object o, final int n) {
        JsonNode target;
        if (s == null) {
            if (this.type == 3) {
                target = this;
            }
            else {
                target = null;
            }
        }
        else if (this.type != 3 && this.type != 4) {
            target = null;
        }
        else {
            target = this.findTyped(s, 3);
        }
        if (target == null) {
            return null;
        }
        final JsonNode next = new JsonNode(n);
        // containers carry their name in the passed object
        if (n == 4 || n == 3) {
            next.name = (String)o;
        }
        else {
            next.value = o;
        }
        return target.append(next);
    }
    
    /**
     * Unlinks a direct child and reports whether it was found; deeper nodes are not searched.
     */
    private boolean remove(final JsonNode jsonNode) {
        JsonNode next = (JsonNode)this.value;
        if (next == jsonNode) {
            this.value = next.next;
            // Clearing next stops a later append of this node from bringing its former siblings
            // along.
            jsonNode.next = null;
            return true;
        }
        do {
            if (next.next == jsonNode) {
                next.next = jsonNode.next;
                jsonNode.next = null;
                return true;
            }
        } while ((next = next.next) != null);
        return false;
    }
    
    /**
     * Depth-first search that also walks this node's following siblings. It only looks for
     * container types; an unnamed container does not match.
     */
    private JsonNode findTyped(final String s, final int n) {
        JsonNode jsonNode = this;
        if (n != 4 && n != 3) {
            return null;
        }
        do {
            if (jsonNode.type == n && s.equals(jsonNode.name)) {
                return jsonNode;
            }
            if (jsonNode.type == 4 || jsonNode.type == 3) {
                final JsonNode child = (JsonNode)jsonNode.value;
                if (child != null) {
                    final JsonNode typed = child.findTyped(s, n);
                    if (typed != null) {
                        return typed;
                    }
                }
            }
        } while ((jsonNode = jsonNode.next) != null);
        return null;
    }
    
    /**
     * Returns the first node, depth first, whose name equals s, whatever its type, checking this
     * node and then its following siblings. When b is true the search stays on that sibling chain
     * and does not descend. A null name never matches.
     */
    public JsonNode find(final String s, final boolean b) {
        JsonNode jsonNode = this;
        do {
            if (jsonNode.name != null && jsonNode.name.equals(s)) {
                return jsonNode;
            }
            if ((jsonNode.type == 4 || jsonNode.type == 3) && !b) {
                final JsonNode child = (JsonNode)jsonNode.value;
                if (child != null) {
                    final JsonNode find = child.find(s, false);
                    if (find != null) {
                        return find;
                    }
                }
            }
        } while ((jsonNode = jsonNode.next) != null);
        return null;
    }
    
    /**
     * Walks to the tail each time, so n appends cost on the order of n squared steps; the appended
     * node keeps its own next chain.
     */
    private JsonNode append(final JsonNode jsonNode) {
        if (this.value == null) {
            this.value = jsonNode;
        }
        else {
            JsonNode last;
            for (last = (JsonNode)this.value; last.next != null; last = last.next) {}
            last.next = jsonNode;
        }
        return jsonNode;
    }
    
    /**
     * A named node prints as its quoted key and a colon before its value, so unnamed elements
     * print bare. Example: an object holding int a=5 and string b="x y" gives {"a":5,"b":"x%20y"}.
     */
    public String serialize() {
        final StringBuffer sb = new StringBuffer();
        if (this.name != null && this.name.length() > 0) {
            sb.append(quote(this.name));
            sb.append(":");
        }
        switch (this.type) {
            case 1: {
                sb.append(((Integer)this.value).intValue());
                break;
            }
            case 2: {
                sb.append(quote((String)this.value));
                break;
            }
            case 3:
            case 4: {
                JsonNode jsonNode = (JsonNode)this.value;
                if (this.type == 3) {
                    sb.append("[");
                }
                else {
                    sb.append("{");
                }
                while (jsonNode != null) {
                    sb.append(jsonNode.serialize());
                    if (jsonNode.next != null) {
                        sb.append(",");
                    }
                    jsonNode = jsonNode.next;
                }
                if (this.type == 3) {
                    sb.append("]");
                    break;
                }
                sb.append("}");
                break;
            }
        }
        return sb.toString();
    }
    
    /**
     * The text must start with an object at index 0, and no whitespace is skipped, so a space
     * before a comma makes the enclosing container return null.
     */
    public static JsonNode parse(final String s) {
        return parseValue(s, new int[] { 0 }, 4);
    }
    
    /**
     * Strips at most one quote at each end, and one quote never as both; escapes inside are left
     * as they are.
     */
    private static String unquote(final String s, int start, int end) {
        if (s.charAt(start) == '\"') {
            ++start;
        }
        if (end > start && s.charAt(end - 1) == '\"') {
            --end;
            return s.substring(start, end);
        }
        return s.substring(start, end);
    }
    
    /**
     * Parses one value of type n starting at array[0] and, on success, leaves array[0] just past
     * it; nested values recurse with the same array. A scan that runs past the end of s throws
     * StringIndexOutOfBoundsException from charAt.
     */
    private static JsonNode parseValue(final String s, final int[] array, final int n) {
        final JsonNode jsonNode = new JsonNode(n);
        int i = array[0];
        switch (n) {
            case 2: {
                int j = i;
                // typeOf reports a string at the first quote anywhere in the token, so the value
                // must also begin with one.
                if (s.charAt(j) != '\"') {
                    return null;
                }
                char ch;
                // A backslash skips the next character so that an escaped quote does not end the
                // string; the stored text keeps its escapes.
                for (++j; (ch = s.charAt(j)) != '\"'; ++j) {
                    if (ch == '\\') {
                        ++j;
                    }
                }
                jsonNode.value = unquote(s, i, j + 1);
                i = j + 1;
                break;
            }
            case 1: {
                // Reads an optional sign and then digits. For 1.5 it stops at the dot, which the
                // enclosing container then rejects.
                int end = i;
                char ch = s.charAt(end);
                if (ch == '-' || ch == '+') {
                    ch = s.charAt(++end);
                }
                while (ch >= '0' && ch <= '9') {
                    ch = s.charAt(++end);
                }
                jsonNode.value = new Integer(Integer.parseInt(s.substring(i, end)));
                i = end;
                break;
            }
            case 4: {
                if (s.charAt(i) != '{') {
                    return null;
                }
                if (s.startsWith("{}", i)) {
                    array[0] = i + 2;
                    return jsonNode;
                }
                ++i;
                while (true) {
                    final int colon;
                    // No further colon is treated as the end of the object, so truncated input
                    // returns what was parsed so far.
                    if ((colon = s.indexOf(58, i)) == -1) {
                        array[0] = i;
                        return jsonNode;
                    }
                    // The key is all text from the cursor to the colon, with one surrounding quote
                    // pair removed.
                    final String unquote = unquote(s, i, colon);
                    final int valueStart = colon + 1;
                    final int valueType = typeOf(s, valueStart);
                    if (valueType == 6) {
                        return null;
                    }
                    array[0] = valueStart;
                    final JsonNode value = parseValue(s, array, valueType);
                    if (value == null) {
                        return null;
                    }
                    value.name = unquote;
                    jsonNode.append(value);
                    i = array[0];
                    // Example: in {"a":[1,2]} the array returns with the cursor at 10, the brace,
                    // so the object ends with array[0] at 11.
                    if (s.charAt(i) == '}') {
                        ++i;
                        array[0] = i;
                        return jsonNode;
                    }
                    if (s.charAt(i) != ',') {
                        return null;
                    }
                    ++i;
                }
            }
            case 3: {
                if (s.charAt(i) != '[') {
                    return null;
                }
                if (s.startsWith("[]", i)) {
                    array[0] = i + 2;
                    return jsonNode;
                }
                do {
                    ++i;
                    // Text that ends right after [ or a comma yields the elements parsed so far.
                    if (i == s.length()) {
                        array[0] = i;
                        return jsonNode;
                    }
                    final int valueType;
                    if ((valueType = typeOf(s, i)) == 6) {
                        return null;
                    }
                    array[0] = i;
                    final JsonNode value = parseValue(s, array, valueType);
                    if (value == null) {
                        return null;
                    }
                    jsonNode.append(value);
                    i = array[0];
                    if (s.charAt(i) == ']') {
                        ++i;
                        array[0] = i;
                        return jsonNode;
                    }
                } while (s.charAt(i) == ',');
                return null;
            }
        }
        array[0] = i;
        return jsonNode;
    }
    
    // Guesses the value type from the characters up to the next separator
    private static int typeOf(final String s, int i) {
        char c = '\0';
        char ch;
        for (ch = s.charAt(i); ch != ',' && ch != '}' && ch != ']'; ch = s.charAt(++i)) {
            switch (ch) {
                case '[': {
                    return 3;
                }
                case '{': {
                    return 4;
                }
                case '\"': {
                    return 2;
                }
                default: {
                    c = ch;
                    continue;
                }
            }
        }
        if (c >= '0' && c <= '9') {
            return 1;
        }
        return 6;
    }
    
    /**
     * Spaces become %20 and single quotes are dropped, so quote and unquote do not round-trip. A
     * backslash copies the next character verbatim, and a trailing backslash is escaped.
     */
    private static String quote(final String s) {
        // Example: it's a becomes "its%20a".
        final StringBuffer sb = new StringBuffer("\"");
        for (int i = 0; i < s.length(); ++i) {
            final char ch = s.charAt(i);
            if (ch == ' ') {
                sb.append("%20");
            }
            else if (ch != '\'') {
                if (ch == '\\' && i + 1 < s.length()) {
                    sb.append(ch);
                    ++i;
                    sb.append(s.charAt(i));
                }
                else {
                    if (ch == '\"' || ch == '\\') {
                        sb.append('\\');
                    }
                    sb.append(ch);
                }
            }
        }
        sb.append('\"');
        return sb.toString();
    }
}
