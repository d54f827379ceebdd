// Stand-in for the host platform: filter operators.
package kd.bos.orm.query;

public class QCP {
    public static final String in = "in";
}
