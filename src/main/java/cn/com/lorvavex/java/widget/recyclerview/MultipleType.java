package cn.com.lorvavex.java.widget.recyclerview;

/**
 * Type of the adapters' item-type support slot (mTypeSupport). The adapters declare the slot and
 * pick their item layouts themselves; nothing calls into it.
 */
public interface MultipleType<T> {
}
