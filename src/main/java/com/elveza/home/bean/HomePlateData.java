/*
 * Models one plate of the home config as Gson reads it. show must be "1" for the plate to show,
 * and position gives its place. ModulesReader fills modules: it reads each element of the JSON
 * array as a HomeModuleData, with the content type that HomeModuleContent.contentType picks from
 * the element's key.
 */
package com.elveza.home.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** A plate (group) of home modules: whether it shows, its place and its modules. */
public class HomePlateData {

    private String show;
    private int position;
    private Modules modules;

    public boolean isShow() {
        return "1".equals(show);
    }

    public int getPosition() {
        return position;
    }

    public Modules getModules() {
        return modules;
    }

    /** The plate's modules, each read with the content type that its key shows. */
    @JsonAdapter(ModulesReader.class)
    public static class Modules {
        private final List<HomeModuleData> moduleList = new ArrayList<>();

        public List<HomeModuleData> getModuleList() {
            return moduleList;
        }
    }

    static class ModulesReader implements JsonDeserializer<Modules> {
        @Override
        public Modules deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Modules modules = new Modules();
            // A modules value that is not an array gives an empty Modules instead of an error.
            JsonArray array = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
            for (JsonElement each : array) {
                // An element that is not an object or has no key gets a null key, which
                // contentType maps to FunctionItem; key "help" gives HomeModuleData<HomeHelpData>.
                String key = each.isJsonObject() && each.getAsJsonObject().has("key")
                        ? each.getAsJsonObject().get("key").getAsString() : null;
                Type type = TypeToken.getParameterized(HomeModuleData.class, HomeModuleContent.contentType(key)).getType();
                // Modules keep array order; the raw cast drops the type argument, so readers cast
                // content items by key.
                modules.moduleList.add((HomeModuleData) context.deserialize(each, type));
            }
            return modules;
        }
    }
}
