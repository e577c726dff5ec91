/*
 * Holds the detail view's shapes: a top-to-bottom two-color gradient with rounded top corners, a
 * flat single-color gradient and a border color. The style argument is accepted but not read.
 */
package cn.com.lw.adkit;

import android.graphics.drawable.GradientDrawable;

class ShapeDrawables {
  final AppDetailView owner;
  GradientDrawable topShape;
  GradientDrawable bottomShape;
  int borderColor;

  public ShapeDrawables (AppDetailView appDetailView, int style) {
    owner=appDetailView;
    borderColor=0xff92c63a;
    float radius=10;
    topShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff74cb4e, 0xff3aae08 });
    // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
    // top two corners get the 10-pixel curve.
    topShape.setCornerRadii(new float[]{radius, radius, radius, radius, 0,0,0,0});
    bottomShape= new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xfff0f0f0, 0xfff0f0f0, 0xfff0f0f0 });  
  }
}
