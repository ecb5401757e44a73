/*
 * Keeps a process-wide registry from ad template type to container class name and to a dense
 * view-type index. loadContainerType fills all three static collections together. The first time a
 * type is seen it gets the next index, which equals the map's current size, and a later load for
 * the same type only replaces its class name. The getters read this registry for the factory.
 */
package com.kwad.sdk.view;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class AdContainerDefine {

    public static final SparseArray<String> TYPE_2_CLASS_NAME = new SparseArray<>();
    public static final SparseArray<Integer> TYPE_2_VIEW_TYPE = new SparseArray<>();
    public static final List<Integer> CONTAINERTYPE = new ArrayList<>();


    public static String getClassNameByType(int templateType) {
        return TYPE_2_CLASS_NAME.get(templateType);
    }

    /**
     * Returns a copy, so callers cannot change the registration-order list.
     */
    public static List<Integer> getContainerTypeAll() {
        return new ArrayList<>(CONTAINERTYPE);
    }

    /**
     * Counts distinct registered types, which equals the number of view indexes handed out.
     */
    public static int getTypeCount() {
        return TYPE_2_CLASS_NAME.size();
    }

    /**
     * Null for a type that was never registered.
     */
    public static Integer getViewType(int templateType) {
        return TYPE_2_VIEW_TYPE.get(templateType);
    }

    /**
     * An empty or null class name registers nothing. Example: loading types 7, 3 and then 7 again
     * gives 7→0 and 3→1, and the third call only overwrites the class name for 7.
     */
    public static void loadContainerType(int templateType, String className) {

        if (!TextUtils.isEmpty(className)) {
            TYPE_2_CLASS_NAME.put(templateType, className);
            if (TYPE_2_VIEW_TYPE.get(templateType) == null) {
                TYPE_2_VIEW_TYPE.put(templateType, TYPE_2_VIEW_TYPE.size());
                CONTAINERTYPE.add(templateType);
            }
        }
    }

    public static void loadContainerType(AdContainerTypeBuilder builder) {

        if (builder != null && builder.getTypes() != null) {
            for (ContainerType type : builder.getTypes()) {
                if (type != null) {
                    loadContainerType(type.templateType, type.className);
                }
            }
        }
    }

    public static class AdContainerTypeBuilder {
        private final ArrayList<ContainerType> typeList = new ArrayList<>();

        public AdContainerTypeBuilder() {
        }

        public static AdContainerTypeBuilder create() {
            return new AdContainerTypeBuilder();
        }

        public List<ContainerType> getTypes() {
            return typeList;
        }

        /**
         * Records the class by its binary name so it can be loaded later with Class.forName.
         * Nothing is registered until the builder is passed to loadContainerType.
         */
        public AdContainerTypeBuilder put(int templateType, Class clz) {
            String className = clz.getName();
            typeList.add(new ContainerType(templateType, className));
            return this;
        }
    }

    public static class ContainerType {
        public int templateType;
        public String className;

        public ContainerType(int templateType, String className) {
            this.templateType = templateType;
            this.className = className;
        }
    }
}
