package com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlano.iboaio.VpnAuth;
import com.pumatv.one.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// VPN server picker: the server list is fetched from the panel on a worker
// thread, then a searchable list dialog is shown on the UI thread. Picking a
// row connects with that server's ovpn/username/password; the first row
// disconnects.
public class GlassVpnPicker implements Runnable, TextWatcher, View.OnClickListener,
   AdapterView.OnItemClickListener, View.OnKeyListener {

   /**
    * Missing keys become empty strings, so connect always gets three non-null values in ovpn,
    * username, password order.
    */
   private static String[] entryArray(JSONObject o) {
      return new String[]{
         o.optString("ovpn",     ""),
         o.optString("username", ""),
         o.optString("password", "")
      };
   }

   /**
    * Blocks up to 15s to connect plus 15s per read, so only call it off the UI thread.
    */
   private static String httpGet(String url) throws Exception {
      java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
      c.setConnectTimeout(15000);
      c.setReadTimeout(15000);
      c.setRequestMethod("GET");
      // Throws for HTTP error statuses, which loadData treats like any other failure.
      try (java.io.InputStream in = c.getInputStream()) {
         java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
         byte[] buf = new byte[4096];
         int n;
         while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
         return bos.toString("UTF-8");
      } finally {
         c.disconnect();
      }
   }

   public GlassVpnPicker(Activity activity) {
      mActivity = activity;
   }

   public static void showPicker(Activity activity) {
      GlassVpnPicker p = new GlassVpnPicker(activity);
      // The same object runs twice: here for the network load, then on the UI thread to show the
      // dialog.
      new Thread(p).start();
   }

   // first run (worker thread) loads the list, second run (UI thread) shows it
   @Override
   public void run() {
      if (mLoaded) showDialog();
      else loadData();
   }

   private void loadData() {
      try {
         String panelUrl = PanelUrl._panelUrl + "vpns.php";
         String signed = VpnAuth.url(mActivity, panelUrl);
         String raw = httpGet(signed);
         JSONObject root = new JSONObject(raw);
         JSONArray arr = root.getJSONArray("vpns");
         ArrayList<String> names = new ArrayList<String>();
         // Row 0 is always the disconnect entry; selectName matches it by text, so a server with
         // this exact name also disconnects.
         names.add("Disconnect VPN");
         HashMap<String, String[]> map = new HashMap<String, String[]>();
         int size = arr.length();
         for (int i = 0; i < size; i++) {
            JSONObject row = arr.getJSONObject(i);
            String name = row.optString("name", "");
            String[] data = entryArray(row);
            names.add(name);
            // Duplicate names keep the last row's credentials while the list shows every row.
            map.put(name, data);
         }
         mNames = names;
         mByName = map;
         // The static cache is replaced only after the whole response parses.
         sNames = names;
         sByName = map;
      } catch (Exception e) {
         android.util.Log.e("GlassVpn", e.toString());
         // On failure the last good list is reused; with none, mNames stays null and showDialog
         // shows a toast.
         if (sNames != null) {
            mNames = sNames;
            mByName = sByName;
         }
      }
      // Set on success and failure alike, so the UI run always shows the dialog or the toast.
      mLoaded = true;
      mActivity.runOnUiThread(this);
   }

   private void selectName(String name) {
      if (mDialog != null) mDialog.dismiss();
      Activity act = mActivity;
      if ("Disconnect VPN".equals(name)) {
         GlassVpn.disconnect(act);
      } else {
         String[] data = mByName.get(name);
         if (data != null) {
            GlassVpn.connect(act, name, data[0], data[1], data[2]);
         }
      }
   }

   private void showDialog() {
      Activity activity = mActivity;
      // The load can finish after the activity has gone; showing a dialog then would fail.
      if (activity.isFinishing() || activity.isDestroyed()) return;
      if (mNames == null) {
         Toast.makeText(activity, "Could not load VPN list", Toast.LENGTH_LONG).show();
         return;
      }
      LinearLayout v = new LinearLayout(activity);
      v.setOrientation(LinearLayout.VERTICAL);
      v.setPadding(32, 32, 32, 32);
      // dark rounded card background
      android.graphics.drawable.GradientDrawable rb = new android.graphics.drawable.GradientDrawable();
      rb.setColor(0xFF1A1A24);
      rb.setCornerRadius(28f);
      v.setBackground(rb);

      TextView tv = new TextView(activity);
      tv.setText("Select VPN");
      tv.setTextColor(Color.WHITE);
      tv.setTextSize(20);
      tv.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
      tv.setPadding(0, 0, 0, 24);
      v.addView(tv);

      EditText search = new EditText(activity);
      mSearch = search;
      search.setId(View.generateViewId());
      search.setOnKeyListener(this);
      search.setHint("Search");
      search.setSingleLine(true);
      search.setTextColor(Color.WHITE);
      search.setHintTextColor(0xFFAAAAAA);
      search.setTextSize(18);
      v.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));
      search.addTextChangedListener(this);

      // 60% of screen height, e.g. 1920px gives 1152px.
      int maxH = activity.getResources().getDisplayMetrics().heightPixels * 6 / 10;
      ListView lv = new ListView(activity);
      mList = lv;
      lv.setItemsCanFocus(false);
      // Rows never take focus, so D-pad moves the list selection.
      lv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      lv.setFocusable(true);
      lv.setSelector(R.drawable.home_tile_rounded_bg);
      int listId = View.generateViewId();
      lv.setId(listId);
      search.setNextFocusDownId(listId);
      lv.setNextFocusUpId(search.getId());

      lv.setOnKeyListener(this);
      v.addView(lv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxH));

      mAdapter = new GlassVpnAdapter(activity, mNames, this);
      lv.setAdapter(mAdapter);
      lv.setOnItemClickListener(this);

      AlertDialog ad = new AlertDialog.Builder(activity).setView(v).create();
      mDialog = ad;
      Window w = ad.getWindow();
      if (w != null) w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      if (w != null) w.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
               | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      ad.show();
      // Preselects the first server (index 1) instead of the disconnect row when one exists.
      if (lv.requestFocus()) lv.setSelection(lv.getCount() <= 1 ? 0 : 1);
   }

   @Override
   public void afterTextChanged(Editable s) {
      if (mAdapter == null) return;
      // Filtering runs asynchronously and narrows what the list shows.
      mAdapter.getFilter().filter(s);
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onClick(View v) {
      if (!(v instanceof TextView)) return;
      // Selection is by displayed text, which must equal a key of mByName.
      selectName(((TextView) v).getText().toString());
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Goes through the adapter, so the position maps to the filtered list, not mNames.
      Object o = parent.getItemAtPosition(position);
      if (o instanceof String) selectName((String) o);
   }

   // D-pad down from the search field moves into the list; D-pad up from the
   // top of the list returns to the search field
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent e) {
      // Acting only on key-down handles each press once.
      if (e.getAction() != KeyEvent.ACTION_DOWN) return false;

      ListView lv = mList;
      EditText et = mSearch;
      if (lv == null || et == null) return false;
      if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
         // Down on the list itself is left to its normal row navigation.
         if (v != et) return false;
         if (lv.getCount() > 0) {
            if (!lv.requestFocus()) return false;
            lv.setSelection(0);
            // cierra el teclado
            InputMethodManager imm = (InputMethodManager) et.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
         }
         // Down is consumed even when the list is empty, keeping focus in the search field.
         return true;
      } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
         // Up leaves the list only from the first row or with nothing selected.
         if (v == lv && lv.getSelectedItemPosition() <= 0 && et.requestFocus()) {
            return true;
         }
      }
      return false;
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }

   // cached between picker instances
   static ArrayList<String>              sNames;
   static HashMap<String, String[]>      sByName;

   // UI fields
   Activity                  mActivity;

   AlertDialog               mDialog;
   EditText                  mSearch;
   ListView                  mList;

   ArrayAdapter<String>      mAdapter;
   ArrayList<String>         mNames;
   HashMap<String, String[]> mByName;
   boolean                   mLoaded;
}
