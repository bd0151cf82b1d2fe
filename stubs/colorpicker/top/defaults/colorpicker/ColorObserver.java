// Stand-in for the colour-picker library's observer, which no registry here serves: the one
// callback that ColorControlActivity implements.
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
