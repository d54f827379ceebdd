// Stand-in for the host platform: the id of this running instance.
package kd.bos.instance;

import java.lang.management.ManagementFactory;

public class Instance {
    public static String getInstanceId() {
        return ManagementFactory.getRuntimeMXBean().getName();
    }
}
