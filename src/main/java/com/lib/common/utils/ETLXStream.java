/*
 * XStream whose mapper changes one case of member filtering: a member reported as declared on
 * Object is kept only when its name resolves to a class through realClass, and is skipped when it
 * does not or the lookup throws; all other members follow the default rules.
 */
package com.lib.common.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.MapperWrapper;

public class ETLXStream extends XStream {
    public ETLXStream(DomDriver dom) {
        super(dom);
    }

    @Override
    protected MapperWrapper wrapMapper(MapperWrapper next) {
        return new MapperWrapper(next) {
            @Override
            public boolean shouldSerializeMember(Class definedIn, String fieldName) {
                if (definedIn == Object.class) {
                    try {
                        return this.realClass(fieldName) != null;
                    } catch (Exception e) {
                        return false;
                    }
                }

                return super.shouldSerializeMember(definedIn, fieldName);
            }
        };
    }
}
