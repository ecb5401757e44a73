/*
 * Creates ad containers by reflection from the type registry and answers adapter-style queries
 * about that registry. build looks up the class name for the template's type, calls its (Context,
 * AdTemplateBase) constructor and binds the template. It returns null when the template is null,
 * the type is unregistered, or any step throws. correctCheck drops templates that have no
 * container, and getViewType maps a template to its registered index.
 */
package com.kwad.sdk.view;

import android.content.Context;
import android.text.TextUtils;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.protocol.model.AdTemplateBase;
import com.kwad.sdk.protocol.model.AdTemplateSsp;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;

public class AdContainerFactory {

    public static AdContainerBase build(Context context, AdTemplateBase template) {

        if (template == null) {
            return null;
        }

        String className = AdContainerDefine.getClassNameByType(template.type);

        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> containerClass = Class.forName(className);
                // Each registered class needs a public constructor with exactly these parameter
                // types; otherwise this throws and build returns null.
                Constructor<?> constructor = containerClass.getConstructor(Context.class, AdTemplateBase.class);
                Object instance = constructor.newInstance(context, template);

                // SSP containers get the template cast to AdTemplateSsp, so a template of any
                // other runtime class throws here and build returns null.
                if (instance instanceof  AdContainerBaseSsp) {
                    ((AdContainerBaseSsp)instance).bind((AdTemplateSsp) template);
                }else{
                    ((AdContainerBase)instance).bind(template);
                }
                return (AdContainerBase)instance;
            } catch (Exception e) {
                if (KsAdSDK.isDebugLogEnable()) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Removes unregistered types in place through the iterator; null entries stay in the list.
     */
    public static void correctCheck(List<AdTemplateBase> templateList){
        if( templateList != null && templateList.size() > 0){
            Iterator<AdTemplateBase> iterator = templateList.iterator();
            while (iterator.hasNext()){
                AdTemplateBase template = iterator.next();
                if(template != null  && TextUtils.isEmpty(AdContainerDefine.getClassNameByType(template.type))){
                    iterator.remove();
                }
            }
        }
    }

    public static int getTypeCount(){
        return AdContainerDefine.getTypeCount();
    }

    /**
     * Null templates and unregistered types fall back to 0, which is also the index of the first
     * registered type.
     */
    public static int getViewType(AdTemplateBase template){
        if(template != null){
            Integer viewType = AdContainerDefine.getViewType(template.type);
            if(viewType != null){
                return viewType;
            }
        }
        return 0;
    }
}
