/*
 * Turns asset ids into runtime game objects. Each create method looks up ItemSettings in the
 * application-wide library, maps the settings type to a class in this package through
 * getClassByType, and calls that class's constructor by reflection with the exact parameter types
 * named. create(String) chooses the typed overload from the type prefix. Cost lookup by building
 * stage, quest and tier construction, boost actions resolved by name, and icon sprite selection
 * with a placeholder fallback are also here. Reflection failures are logged and yield null.
 */
package com.elravo.enchantedrealm.types;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.Tier;
import com.elravo.enchantedrealm.types.boosts.Boost;
import com.elravo.enchantedrealm.types.boosts.BoostImmediate;
import com.elravo.enchantedrealm.types.boosts.BoostImmediateSettings;
import com.elravo.enchantedrealm.types.boosts.BoostInstanceSettings;
import com.elravo.enchantedrealm.types.boosts.BoostMysteryPack;
import com.elravo.enchantedrealm.types.boosts.BoostMysteryPackSettings;
import com.elravo.enchantedrealm.types.boosts.BoostSettings;
import com.elravo.enchantedrealm.util.EachCallback;
import com.elravo.enchantedrealm.util.MtLog;

import java.lang.reflect.Constructor;
import java.util.UUID;

import org.json.JSONObject;

public final class ItemFactory {
    /**
     * Base package for getClassByType; boost types get a "boosts." sub-package prefix on top of
     * it.
     */
    public final static String P_MAPOBJECT = "com.elravo.enchantedrealm.types";
    public final static String P_BOOSTACTION = "com.elravo.enchantedrealm.types.actions";

    public static ItemSettings getAsset(String asset) {
        MtApplication App = MtApplication.getInstance();
        return App.lib.getAsset(asset);
    }

    public static JSONObject getRawAsset(String asset) {
        MtApplication App = MtApplication.getInstance();
        return App.lib.getRawAsset(asset);
    }

    /**
     * Returns null for an unknown asset or any reflection failure. getDeclaredConstructor needs a
     * constructor declared with exactly (ItemSettings, MapObjectSettings).
     */
    public static Object create(MapObjectSettings state) {
        ItemSettings itemSettings = getAsset(state.asset);
        if (itemSettings == null) return null;
        try {
            Object instance;
            // Plant types are not built by reflection here: the result is an ItemHolder whose
            // settings and basement are taken from a Plant made by createPlant.
            if (!itemSettings.type.equals("plant")) {
                Class<?> clazz = getClassByType(itemSettings.type);
                Class<?> partypes[] = new Class[]{ItemSettings.class, MapObjectSettings.class};
                Constructor<?> ctor = clazz.getDeclaredConstructor(partypes);
                Object[] arglist = new Object[]{itemSettings, state};
                instance = ctor.newInstance(arglist);
            } else {
                ItemHolder holder = new ItemHolder(itemSettings, state);
                instance = holder;
                holder.settings.asset = state.asset;
                // If createPlant returns null, the next line throws, and the catch below logs the
                // error and returns null.
                Plant plant = ItemFactory.createPlant(state.asset);
                holder.settings = plant.settings;
                holder.basement = plant.basement;
            }
            return instance;
        } catch (Exception e) {
            MtLog.e("deserialization failed", itemSettings.type + ", " + itemSettings.name + " " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same reflective pattern for patches, using an (ItemSettings, MapPatchSettings) constructor;
     * an unknown asset or a failure leaves null.
     */
    public static Object create(MapPatchSettings state) {
        Object instance = null;
        ItemSettings itemSettings = getAsset(state.asset);
        if (itemSettings != null) {
            try {
                Class<?> clazz = getClassByType(itemSettings.type);
                Class<?> partypes[] = new Class[]{ItemSettings.class, MapPatchSettings.class};
                Constructor<?> ctor = clazz.getDeclaredConstructor(partypes);
                Object[] arglist = new Object[]{itemSettings, state};
                instance = ctor.newInstance(arglist);
            } catch (Exception e) {
                MtLog.e("deserialization failed", itemSettings.type + ", " + itemSettings.name + " " + e.getMessage());
            }
        }
        return instance;
    }

    public static Boost create(BoostInstanceSettings state) {
        ItemSettings itemSettings = getAsset(state.asset);
        if (itemSettings == null) return null;
        Boost boost = null;
        // When getClassByType returns null, getDeclaredConstructor throws inside the try, so the
        // failure is logged and null is returned; a class that is not a Boost fails the same way.
        Class<?> clazz = getClassByType(itemSettings.type);
        try {
            Class<?> partypes[] = new Class[]{ItemSettings.class, BoostInstanceSettings.class};
            Constructor<?> ctor = clazz.getDeclaredConstructor(partypes);
            Object[] arglist = new Object[]{itemSettings, state};
            boost = (Boost) ctor.newInstance(arglist);
        } catch (Exception e) {
            MtLog.e("deserialization failed", itemSettings.type + ", " + itemSettings.name + " " + e.getMessage());
        }
        return boost;
    }

    /**
     * Only an ItemSettings constructor is used; the passed settings object supplies nothing but
     * its asset id.
     */
    public static BoostImmediate create(BoostImmediateSettings settings) {
        ItemSettings itemSettings = getAsset(settings.asset);
        if (itemSettings == null) return null;
        BoostImmediate boost = null;
        Class<?> clazz = getClassByType(itemSettings.type);
        try {
            Class<?> partypes[] = new Class[]{ItemSettings.class};
            Constructor<?> ctor = clazz.getDeclaredConstructor(partypes);
            Object[] arglist = new Object[]{itemSettings};
            boost = (BoostImmediate) ctor.newInstance(arglist);
        } catch (Exception e) {
            MtLog.e("deserialization failed", itemSettings.type + ", " + itemSettings.name + " " + e.getMessage());
        }
        return boost;
    }

    /**
     * Same as the immediate-boost overload; the constructor must take only ItemSettings and the
     * result must be a BoostMysteryPack.
     */
    public static BoostMysteryPack create(BoostMysteryPackSettings settings) {
        ItemSettings itemSettings = getAsset(settings.asset);
        if (itemSettings == null) return null;
        BoostMysteryPack boost = null;
        Class<?> clazz = getClassByType(itemSettings.type);
        try {
            Class<?> partypes[] = new Class[]{ItemSettings.class};
            Constructor<?> ctor = clazz.getDeclaredConstructor(partypes);
            Object[] arglist = new Object[]{itemSettings};
            boost = (BoostMysteryPack) ctor.newInstance(arglist);
        } catch (Exception e) {
            MtLog.e("deserialization failed", itemSettings.type + ", " + itemSettings.name + " " + e.getMessage());
        }
        return boost;
    }

    /**
     * Capitalizes the first letter, then applies special cases, for example "forest" to
     * "ForestTree", "patch" to "MapPatch", "boostImmediateX" to "boosts.BoostImmediateX", and
     * "townhall" to "Townhall". Because "boost" is a prefix test ahead of the exact-match cases,
     * every type starting with "boost" gets the boosts prefix. A missing class is logged and null
     * is returned.
     */
    public static Class<?> getClassByType(String type) {
        String className = type.substring(0, 1).toUpperCase() + type.substring(1);
        if (type.equals("patch")) {
            className = "MapPatch";
        } else if (type.startsWith("boostImmediate")) {
            className = "boosts." + className;
        } else if (type.startsWith("boost")) {
            className = "boosts." + className;
        } else if (type.equals("forest")) {
            className = "ForestTree";
        } else if (type.equals("energybooster")) {
            className = "EnergyBooster";
        } else if (type.equals("boostMysteryPack")) {
            className = "BoostMysteryPack";
        } else if (type.equals("superDecoration")) {
            className = "SuperDecoration";
        } else if (type.equals("buildingStorage")) {
            className = "BuildingStorage";
        }
        Class<?> c = null;
        try {
            c = Class.forName(P_MAPOBJECT + "." + className);
        } catch (ClassNotFoundException e) {
            MtLog.e(e.toString());
        }
        return c;
    }

    /**
     * Builds the plant through its single ItemSettings constructor; returns null for an unknown
     * asset or on failure.
     */
    public static Plant createPlant(String asset) {
        ItemSettings itemSettings = getAsset(asset);
        if (itemSettings == null) return null;
        Plant plant = null;
        try {
            Class<?> clazz = getClassByType(itemSettings.type);
            Class<?> partypes[] = new Class[]{ItemSettings.class};
            Constructor<?> ctor = clazz.getDeclaredConstructor(partypes);
            Object[] arglist = new Object[]{itemSettings};
            plant = (Plant) ctor.newInstance(arglist);
        } catch (Exception e) {
            MtLog.e("deserialization failed", itemSettings.type + ", " + itemSettings.name + " " + e.getMessage());
        }
        return plant;
    }

    /**
     * Check order matters: "boostImmediate..." also starts with "boost", so it must be tested
     * before the generic boost prefix. For example, "boostImmediateEnergy" takes the second
     * branch. Any type that matches no prefix becomes a map object.
     */
    public static Object create(String asset) {
        ItemSettings itemSettings = getAsset(asset);
        if (itemSettings == null) return null;
        if (itemSettings.type.equals("boostMysteryPack")) {
            return create(new BoostMysteryPackSettings(asset));
        } else if (itemSettings.type.startsWith("boostImmediate")) {
            return create(new BoostImmediateSettings(asset));
        } else if (itemSettings.type.startsWith("boost")) {
            return create(new BoostInstanceSettings(asset));
        } else if (itemSettings.type.startsWith("patch")) {
            return create(new MapPatchSettings(asset));
        }
        return create(new MapObjectSettings(asset));
    }

    /**
     * Uses the first building stage when stages exist, otherwise the flat cost. The asset must
     * exist in the library, because settings is not null-checked.
     */
    public static ItemCost getCost(String asset) {
        ItemSettings settings = ItemFactory.getAsset(asset);
        ItemCost cost;
        if (settings.buildingStages == null || settings.buildingStages.size() <= 0) {
            cost = settings.cost;
        } else {
            cost = settings.buildingStages.get(0);
        }
        return cost;
    }

    /**
     * A stage index past the end falls back to the flat cost: with 3 stages, stage 3 returns
     * settings.cost.
     */
    public static ItemCost getCost(String asset, int buildingStage) {
        ItemSettings settings = ItemFactory.getAsset(asset);
        ItemCost cost;
        if (settings.buildingStages == null || settings.buildingStages.size() <= buildingStage) {
            cost = settings.cost;
        } else {
            cost = settings.buildingStages.get(buildingStage);
        }
        return cost;
    }

    public static Quest createQuest(int id) {
        return createQuest(null, id);
    }

    /**
     * The template comes from the library by id; a null questState makes a fresh quest.
     */
    public static Quest createQuest(JSONObject questState, int id) {
        MtApplication App = MtApplication.getInstance();
        QuestTemplate settings = App.lib.getQuest(id);
        Quest q = new Quest(settings, questState);
        return q;
    }

    public static Quest createQuest(QuestTemplate template) {
        return new Quest(template, null);
    }

    public static Tier createTier(int id) {
        return createTier(null, id);
    }

    /**
     * A tier is built from the same quest template lookup as createQuest.
     */
    public static Tier createTier(JSONObject questState, int id) {
        MtApplication App = MtApplication.getInstance();
        QuestTemplate settings = App.lib.getQuest(id);
        return new Tier(settings, questState);
    }

    public static Tier createTier(QuestTemplate template) {
        return new Tier(template, null);
    }

    public static String findAssetByExternalId(String externalId) {
        MtApplication App = MtApplication.getInstance();
        ItemLibrary lib = App.lib;
        return lib.findByExternalId(externalId);
    }

    public static UUID getUniqueId() {
        return UUID.randomUUID();
    }

    /**
     * The class name is pkg plus name with a capital first letter. The constructor is matched on
     * the exact runtime classes of params, so a constructor declared with a supertype or interface
     * parameter is not found. A null param throws at getClass. Every failure is logged and returns
     * null.
     */
    public static Object createObject(String pkg, String name, Object... params) {
        if (name == null) return null;
        String className = name.substring(0, 1).toUpperCase() + name.substring(1);
        String type = pkg + "." + className;
        try {
            Class<?> clazz = Class.forName(type);
            Class<?>[] paramClazzes = new Class<?>[params.length];
            int index = 0;
            for (Object param : params) {
                paramClazzes[index++] = param.getClass();
            }
            Constructor<?> ctor = clazz.getDeclaredConstructor(paramClazzes);
            Object instance = ctor.newInstance(params);
            return instance;
        } catch (Exception e) {
            MtLog.ex(e);
            return null;
        }
    }

    /**
     * Resolves the action name in the actions package with the settings object as the only
     * argument. The cast runs outside createObject's try, so an instance that is not an
     * EachCallback throws ClassCastException here.
     */
    public static EachCallback createBoostAction(BoostSettings settings) {
        if (settings == null || settings.action == null) {
            return null;
        }
        Object action = ItemFactory.createObject(P_BOOSTACTION, settings.action, settings);
        return (EachCallback) action;
    }

    /**
     * Prefers the item's own icon, but only if its sprite resolves and is not the "missing"
     * placeholder region. Otherwise it uses the first sprite's url without checking it, and
     * otherwise the placeholder itself.
     */
    public static TextureAtlas.AtlasSprite getIcon(ItemSettings item) {
        String icon = null;
        if (item.icon != null) {
            TextureAtlas.AtlasSprite iconSuspect = MtApplication.getInstance().lib.getAtlasSprite(item.icon.url);
            if (iconSuspect != null && !iconSuspect.getAtlasRegion().name.equals("ma-graph-building-missing")) {
                icon = item.icon.url;
            }
        }
        if (icon == null) {
            if (item.sprites != null && item.sprites.size() > 0) {
                icon = item.sprites.get(0).url;
            }
        }
        if (icon == null) {
            icon = "ma-graph-building-missing";
        }
        TextureAtlas.AtlasSprite img = MtApplication.getInstance().lib.getAtlasSprite(icon);
        return img;
    }
}
