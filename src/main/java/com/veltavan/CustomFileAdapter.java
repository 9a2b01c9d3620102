/*
 * Shows a list of files as rows in a list view, each a horizontal row built in code with an icon,
 * a name and an optional checkbox. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag, then fills the row for the file at that position. The icon comes from the customIcons
 * map, found by a directory key, a lowercase extension or a fallback key, and each value is either
 * a drawable resource id or a color string that tints a base drawable. Checkbox changes edit the
 * selectedFiles list passed in by the caller, which is stored as given, so the caller sees
 * selections as they happen.
 */
package com.veltavan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CustomFileAdapter extends ArrayAdapter<File> {
   private final Context context;
   private final List<File> selectedFiles;
   private final boolean multiSelectionEnabled;
   private final HashMap<String, Object> customIcons;
   private final String fileListTextColor;
   private final boolean useIconBorders;
   private final int defaultFileIconRes;
   /**
    * Character table for decode; the border color, a skipped file name, a separator character and
    * two map keys are read from fixed slices of it, each with its own key.
    */
   private static short[] encoded = new short[]{23313, 23302, 23302, 23412, 23412, 23412, 23412, 23412, 23412, 20183, 20183, 20304, 7871, 7871, 25629, 25620, 25623, 25631, 25630, 25609, 29512, 29511, 29506, 29515};

   // Decodes the characters in [start, end) of the table by XOR with the key.
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(CustomFileAdapter.encoded[start + i] ^ key);
      }

      return new String(chars);
   }

   // XORs each byte of the value with a fixed key.
   private static int decodeInt(int value) {
      int[] bytes = new int[4];
      bytes[3] = value >> 24 & 255;
      bytes[2] = value >> 16 & 255;
      bytes[1] = value >> 8 & 255;
      bytes[0] = value & 255;

      for(int i = 0; i < bytes.length; ++i) {
         bytes[i] ^= 0xf92fc9b7;
      }

      return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
   }

   /**
    * Passes -1 as the layout resource because getView here builds rows in code. customIcons must
    * not be null, since setIcon calls get on it for every row.
    */
   public CustomFileAdapter(Context context, List<File> list, List<File> selectedFiles, boolean multiSelectionEnabled, HashMap<String, Object> customIcons, String fileListTextColor, boolean useIconBorders, int defaultFileIconRes) {
      super(context, -1, list);
      this.context = context;
      this.selectedFiles = selectedFiles;
      this.multiSelectionEnabled = multiSelectionEnabled;
      this.customIcons = customIcons;
      this.fileListTextColor = fileListTextColor;
      this.useIconBorders = useIconBorders;
      this.defaultFileIconRes = defaultFileIconRes;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row already carries its holder in its tag, so its child views are reused rather
      // than rebuilt; a new row gets a fresh holder stored in its tag before it is filled.
      CustomFileAdapter.ViewHolder holder;
      if (convertView == null) {
         holder = new CustomFileAdapter.ViewHolder();
         convertView = this.createRowView(holder);
         convertView.setTag(holder);
      } else {
         holder = (CustomFileAdapter.ViewHolder)convertView.getTag();
      }

      File file = this.getItem(position);
      this.populateRowView(holder, file);
      return convertView;
   }

   private View createRowView(CustomFileAdapter.ViewHolder holder) {
      LinearLayout layout = new LinearLayout(this.context);
      layout.setOrientation(LinearLayout.HORIZONTAL);
      // 8dp of side padding and 12dp top and bottom, converted to pixels for the screen density.
      layout.setPadding(this.dpToPx(8), this.dpToPx(12), this.dpToPx(8), this.dpToPx(12));
      layout.setGravity(Gravity.CENTER_VERTICAL);
      // FOCUS_BLOCK_DESCENDANTS keeps the CheckBox from taking focus, so the whole row stays
      // clickable in a list.
      layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      holder.icon = new ImageView(this.context);
      LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(this.dpToPx(40), this.dpToPx(40));
      iconParams.setMargins(0, 0, this.dpToPx(16), 0);
      layout.addView(holder.icon, iconParams);
      holder.fileName = new TextView(this.context);
      holder.fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
      // Color.parseColor throws IllegalArgumentException if fileListTextColor is not a color
      // string it accepts, so a bad value fails as soon as the first row is built.
      holder.fileName.setTextColor(Color.parseColor(this.fileListTextColor));
      // Width 0 with weight 1 gives the name all the space left between the icon and the checkbox.
      LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
      layout.addView(holder.fileName, nameParams);
      holder.checkBox = new CheckBox(this.context);
      LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layout.addView(holder.checkBox, checkBoxParams);
      return layout;
   }

   private void populateRowView(CustomFileAdapter.ViewHolder holder, File file) {
      // A null item leaves a recycled row showing what it showed before.
      if (file != null) {
         holder.fileName.setText(file.getName());
         this.setIcon(holder.icon, file);
         // The checkbox appears only in multi-selection mode, and never for the one fixed name
         // decoded from the table.
         if (this.multiSelectionEnabled && !file.getName().equals(decode(12, 14, 7825))) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is cleared before setChecked, so restoring the state of a recycled row
            // does not fire the previous file's listener and change the selection list.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(this.selectedFiles.contains(file));
            holder.checkBox.setOnCheckedChangeListener(new CustomFileAdapter.SelectionListener(file));
         } else {
            holder.checkBox.setVisibility(View.GONE);
         }

      }
   }

   private void setIcon(ImageView view, File file) {
      Object icon = null;
      String extension = this.getFileExtension(file);
      // Directories look up a fixed key and fall back to a built-in drawable id. Files look up
      // their extension, then a fixed fallback key, then another built-in id. A file with no
      // extension gets "" as its key, so an entry under "" in the map would match it.
      if (file.isDirectory()) {
         icon = this.customIcons.get(decode(14, 20, 25723));
         if (icon == null) {
            icon = new Integer(decodeInt(-927614997));
         }
      } else if (this.customIcons.containsKey(extension)) {
         icon = this.customIcons.get(extension);
      } else {
         icon = this.customIcons.get(decode(20, 24, 29486));
         if (icon == null) {
            icon = new Integer(decodeInt(-927614996));
         }
      }

      this.applyIcon(view, icon, file.isDirectory());
   }

   /**
    * An Integer is used directly as a drawable resource id. A String is read as a color that tints
    * the directory drawable for folders or defaultFileIconRes for files. Any other value, null
    * included, returns early, so a recycled row keeps its previous icon.
    */
   private void applyIcon(ImageView view, Object icon, boolean isDirectory) {
      Drawable drawable = null;
      if (icon instanceof Integer) {
         drawable = ContextCompat.getDrawable(this.getContext(), (Integer)icon);
      } else {
         if (!(icon instanceof String)) {
            return;
         }

         int resId = isDirectory ? decodeInt(-927614997) : this.defaultFileIconRes;
         // mutate() gives this drawable its own state, so the tint does not spread to other uses
         // of the same resource.
         drawable = ContextCompat.getDrawable(this.getContext(), resId).mutate();
         DrawableCompat.setTint(drawable, Color.parseColor((String)icon));
      }

      // getDrawable may return null, and in that case the ImageView is left unchanged.
      if (drawable != null) {
         if (this.useIconBorders) {
            view.setImageDrawable(this.createBorderedIcon(drawable));
         } else {
            view.setImageDrawable(drawable);
         }

      }
   }

   /**
    * Layers a rounded-rectangle outline, with a 2px stroke and a 12px radius in a color decoded
    * from the table, under the icon inset by 8 on every side. These values are raw pixels and are
    * not scaled for density, unlike the row layout.
    */
   private Drawable createBorderedIcon(Drawable drawable) {
      GradientDrawable border = new GradientDrawable();
      border.setShape(GradientDrawable.RECTANGLE);
      border.setCornerRadius(12.0F);
      border.setStroke(2, Color.parseColor(decode(0, 9, 23346)));
      InsetDrawable inset = new InsetDrawable(drawable, 8);
      return new LayerDrawable(new Drawable[]{border, inset});
   }

   /**
    * Returns the text after the last occurrence of a one-character separator from the table,
    * lowercased with Locale.ROOT so matching does not depend on the device language. It returns ""
    * when the separator is absent or the name equals a fixed name from the table. For example,
    * with the separator at index 6 the substring from index 7 is returned, and a separator in the
    * last position gives "".
    */
   private String getFileExtension(File file) {
      String name = file.getName();
      if (name.equals(decode(9, 11, 20217))) {
         return "";
      } else {
         int dotIndex = name.lastIndexOf(decode(11, 12, 20350));
         return dotIndex == -1 ? "" : name.substring(dotIndex + 1).toLowerCase(Locale.ROOT);
      }
   }

   /**
    * Scales by display density and truncates toward zero; for example 8dp at density 2.75 is 22.0,
    * which gives 22px, and 12dp at density 1.33 is 15.96, which gives 15px.
    */
   private int dpToPx(int dp) {
      return (int)(dp * this.context.getResources().getDisplayMetrics().density);
   }

   /**
    * Each row gets its own listener bound to one file. The contains check before add keeps the
    * file from entering the list twice, and unchecking removes its first matching entry, using
    * File.equals.
    */
   class SelectionListener implements CompoundButton.OnCheckedChangeListener {
      private final File file;

      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
         if (isChecked) {
            if (!CustomFileAdapter.this.selectedFiles.contains(this.file)) {
               CustomFileAdapter.this.selectedFiles.add(this.file);
            }
         } else {
            CustomFileAdapter.this.selectedFiles.remove(this.file);
         }

      }

      SelectionListener(File file) {
         this.file = file;
      }

      // XORs each byte of the value with a fixed key.
      private int decodeInt(int value) {
         int[] bytes = new int[4];
         bytes[3] = value >> 24 & 255;
         bytes[2] = value >> 16 & 255;
         bytes[1] = value >> 8 & 255;
         bytes[0] = value & 255;

         for(int i = 0; i < bytes.length; ++i) {
            bytes[i] ^= 0xa2d21ba8;
         }

         return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
      }
   }

   /**
    * Holds the three child views of a row, so getView can refill a recycled row without searching
    * its children.
    */
   private static class ViewHolder {
      ImageView icon;
      TextView fileName;
      CheckBox checkBox;

      public ViewHolder() {
      }

      // XORs each byte of the value with a fixed key.
      private static int decodeInt(int value) {
         int[] bytes = new int[4];
         bytes[3] = value >> 24 & 255;
         bytes[2] = value >> 16 & 255;
         bytes[1] = value >> 8 & 255;
         bytes[0] = value & 255;

         for(int i = 0; i < bytes.length; ++i) {
            bytes[i] ^= 0xd2419756;
         }

         return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
      }
   }
}
