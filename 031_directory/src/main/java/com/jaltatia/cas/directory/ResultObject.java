/*
 * Holds one search result: its name, an optional unique id, and a case-insensitive map from
 * attribute name to that attribute's non-null values. The constructor fills the map once from a
 * JNDI Attributes set. getAttributeValues and getAttributeValueAtIndex return an empty list or
 * null, rather than failing, on unknown names or indexes. getAttributeKeys and iterator expose
 * read-only views. getAttributeValues and forEach cast the stored lists to the caller's element
 * type without checking, so a binary value reaches such a caller as a byte array.
 */
package com.jaltatia.cas.directory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * One entry of a directory search: its DN (or SMGR login name), an optional unique id and its
 * attribute values by attribute name. Names are matched case-insensitively, as in LDAP. Text
 * values are Strings, binary ones (photos, SIDs) byte arrays.
 */
public class ResultObject {

    private final String dn;
    private final String uniqueId;
    /**
     * CASE_INSENSITIVE_ORDER makes "mail" and "Mail" one key and keeps keys sorted. If two
     * attribute IDs differ only in case, the one read later replaces the earlier list.
     */
    private final Map<String, List<?>> attributes = new TreeMap<String, List<?>>(String.CASE_INSENSITIVE_ORDER);

    /**
     * @param dn the entry's name
     * @param attrs its attributes, may be null (an entry known by name only)
     */
    public ResultObject(String dn, Attributes attrs) {
        this(dn, attrs, null);
    }

    public ResultObject(String dn, Attributes attrs, String uniqueId) {
        this.dn = dn;
        this.uniqueId = uniqueId;
        if (attrs != null) {
            try {
                NamingEnumeration<? extends Attribute> all = attrs.getAll();
                while (all.hasMore()) {
                    Attribute attribute = all.next();
                    // Values are read by index and nulls are dropped, so an attribute holding null
                    // and "x" is stored as ["x"]. An attribute with no values still gets a key
                    // with an empty list.
                    List<Object> values = new ArrayList<Object>(attribute.size());
                    for (int i = 0; i < attribute.size(); i++) {
                        Object value = attribute.get(i);
                        if (value != null) {
                            values.add(value);
                        }
                    }
                    attributes.put(attribute.getID(), values);
                }
            } catch (NamingException e) {
                // The checked NamingException is wrapped in an unchecked one so the constructor
                // need not declare it; a half-read entry is never handed back because construction
                // fails.
                throw new IllegalStateException("Unable to read the attributes of " + dn, e);
            }
        }
    }

    public String getDn() {
        return dn;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Set<String> getAttributeKeys() {
        return Collections.unmodifiableSet(attributes.keySet());
    }

    /**
     * The values of one attribute; an empty list when the entry has none.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getAttributeValues(String attributeName) {
        if (attributeName == null) {
            return Collections.emptyList();
        }
        List<?> values = attributes.get(attributeName);
        // The cast is unchecked. Asking for List<String> on a binary attribute succeeds here and
        // only fails where an element is used as a String.
        return values == null ? Collections.<T>emptyList() : (List<T>) values;
    }

    /**
     * The value at the given index, or null when the attribute has no such value.
     */
    public Object getAttributeValueAtIndex(String attributeName, int index) {
        List<Object> values = getAttributeValues(attributeName);
        // Negative and too-large indexes give null, and so does any index on an unknown attribute,
        // since its list is empty.
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    /** The number of attributes. */
    public int resultSize() {
        return attributes.size();
    }

    public boolean isEmpty() {
        return attributes.isEmpty();
    }

    public Iterator<Map.Entry<String, List<?>>> iterator() {
        // Through the unmodifiable wrapper, both the iterator's remove and each entry's setValue
        // throw, so callers cannot swap or drop stored attributes this way.
        return Collections.unmodifiableMap(attributes).entrySet().iterator();
    }

    /**
     * Hands every attribute (name and values) to the action, the values as text (a binary value
     * stays a byte array at run time).
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void forEach(Consumer<Map.Entry<String, List<String>>> action) {
        // The raw entry lets each stored entry pass as one of String lists without copying, so the
        // action receives the map's own lists.
        for (Map.Entry entry : attributes.entrySet()) {
            action.accept((Map.Entry<String, List<String>>) entry);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ResultObject [dn=").append(dn);
        if (uniqueId != null) {
            sb.append(", uniqueId=").append(uniqueId);
        }
        sb.append(", attributes={");
        boolean first = true;
        for (Map.Entry<String, List<?>> e : attributes.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(e.getKey()).append('=');
            List<?> values = e.getValue();
            // Only the first value is inspected. An attribute whose first value is a byte array
            // prints as a count, e.g. <binary x2> for two values, instead of array identities.
            if (!values.isEmpty() && values.get(0) instanceof byte[]) {
                sb.append("<binary x").append(values.size()).append('>');
            } else {
                sb.append(values);
            }
        }
        return sb.append("}]").toString();
    }
}
