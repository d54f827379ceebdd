// Stand-in for the host platform: the answer to a prompt.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
