package com.fenvitor.playerlibrary.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Base of all ad configs. The JSON carries "type", the simple name of the concrete class in this
 * package, and is read as that class.
 */
@JsonAdapter(AdvertisingConfig.TypeDeserializer.class)
public abstract class AdvertisingConfig {
    private String id;
    /** The ad network's unit id; the VAST tag URL for DFPVastConfig. */
    private String adUnit;
    private List<String> keywords;
    private Boolean disableAds;
    /** Prebid config and account ids. */
    private String configUid;
    private String accountUid;

    public String getId() { return id; }

    public String getAdUnit() { return adUnit; }

    public List<String> getKeywords() { return keywords; }

    /** True when this config turns off the ads set at a higher level (station, channel). */
    public Boolean getDisableAds() { return disableAds; }

    public String getConfigUid() { return configUid; }

    public String getAccountUid() { return accountUid; }

    /** Picks the concrete class from "type"; @JsonAdapter is not inherited, so subclasses read plainly. */
    static class TypeDeserializer implements JsonDeserializer<AdvertisingConfig> {
        @Override
        public AdvertisingConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonElement type = json.getAsJsonObject().get("type");
            try {
                Class<?> cls = Class.forName(AdvertisingConfig.class.getPackage().getName() + "."
                        + (type == null ? "" : type.getAsString()));
                if (AdvertisingConfig.class.isAssignableFrom(cls) && !Modifier.isAbstract(cls.getModifiers())) {
                    return context.deserialize(json, cls);
                }
            } catch (ClassNotFoundException e) {
                // reported below
            }
            throw new JsonParseException("Unknown ad config type " + type);
        }
    }
}
