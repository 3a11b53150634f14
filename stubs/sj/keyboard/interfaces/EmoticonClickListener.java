// Stand-in for XhsEmoticonsKeyboard (not available here): told when an emoticon cell (or the delete cell) is clicked.
package sj.keyboard.interfaces;

public interface EmoticonClickListener {

    void onEmoticonClick(Object o, int actionType, boolean isDelBtn);
}
