// Stand-in for the host platform: reads a form's metadata from metadata/<id>.json; none gives an empty type.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String id) {
        try (InputStream in = MetadataServiceHelper.class.getResourceAsStream("/metadata/" + id + ".json")) {
            return in == null ? new MainEntityType() : JSON.parseObject(in, MainEntityType.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
