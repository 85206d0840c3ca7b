package com.fenvitor.player.library.ui.engine;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of the layout: its attributes by name and its private params. A component node holds the
 * attributes "typename" and "params" (a UIObject, may be absent); every other key of the node is
 * one of its private params. Components read their attributes from the private params first, then
 * from the params.
 */
public class UIObject {
    /** Private attribute naming the station that the component built from this object shows. */
    public static final String STATION_ID = "station_id";
    private final Map<String, UIAttribute> attributes = new LinkedHashMap<>();
    private UIObject privateParams;

    public UIObject() {
    }

    /**
     * A component node of the given type, made by a component that will open it. The new node
     * shows the station of its parent.
     */
    public UIObject(String typename, UIComponent parent) {
        addAttribute(new UIAttribute("typename", typename));
        applyTarget(parent);
    }

    /** @return the attribute, or null when absent */
    public UIAttribute getAttribute(String name) {
        return attributes.get(name);
    }

    public String getAttributeStringValue(String name, String def) {
        UIAttribute attribute = attributes.get(name);
        return attribute == null || attribute.getValue() == null ? def : attribute.getStringValue();
    }

    /** @return the "params" UIObject, or null when there are none */
    public UIObject getParams() {
        UIAttribute params = attributes.get("params");
        return params == null ? null : (UIObject) params.getValue();
    }

    /** @return the private params; never null */
    public UIObject getPrivateParams() {
        if (privateParams == null) {
            privateParams = new UIObject();
        }
        return privateParams;
    }

    /** Adds the attribute, replacing one with the same name. */
    public void addAttribute(UIAttribute attribute) {
        attributes.put(attribute.getName(), attribute);
    }

    /**
     * Makes the component built from this node work for the given target: unless the node names its
     * own station, it shows the target's station.
     */
    public void applyTarget(UIComponent target) {
        if (target != null && find(STATION_ID) == null && target.getStationId() != null) {
            getPrivateParams().addAttribute(new UIAttribute(STATION_ID, target.getStationId()));
        }
    }

    /**
     * Hands the parent's attributes (its params, then its private params) down to this node as params,
     * except the ones that this node sets itself.
     */
    public void applyParentParams(UIComponent parent) {
        if (getParams() == null) {
            addAttribute(new UIAttribute("params", new UIObject()));
        }
        Map<String, UIAttribute> inherited = new LinkedHashMap<>();
        if (parent.params != null) {
            inherited.putAll(parent.params.attributes);
        }
        if (parent.privateParams != null) {
            inherited.putAll(parent.privateParams.attributes);
        }
        for (UIAttribute attribute : inherited.values()) {
            if (find(attribute.getName()) == null) {
                getParams().addAttribute(attribute);
            }
        }
    }

    /** Objects with equal attributes and private params are equal. */
    @Override
    public boolean equals(Object other) {
        return other instanceof UIObject && attributes.equals(((UIObject) other).attributes)
                && privateAttributes().equals(((UIObject) other).privateAttributes());
    }

    @Override
    public int hashCode() {
        return attributes.hashCode() * 31 + privateAttributes().hashCode();
    }

    private Map<String, UIAttribute> privateAttributes() {
        return privateParams == null ? Collections.<String, UIAttribute>emptyMap() : privateParams.attributes;
    }

    /** The attribute from the private params, else from the params; null when absent. */
    private UIAttribute find(String name) {
        UIAttribute attribute = getPrivateParams().getAttribute(name);
        return attribute != null || getParams() == null ? attribute : getParams().getAttribute(name);
    }
}
