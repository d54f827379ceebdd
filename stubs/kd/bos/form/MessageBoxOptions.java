// Stand-in for the host platform: the buttons of a prompt.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
