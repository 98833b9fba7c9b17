package com.smart.utilitty.clean;

/**
 * View ids that the fragments read, each the R.id of its layout.
 */
public final class ViewIds {
  private ViewIds() {
  }

  public static final class IdRes {
    // fragment_main
    public static final int s = R.id.actions_list;
    public static final int t = R.id.main_scroll;
    public static final int u = R.id.no_access_panel;
    public static final int b = R.id.grant_access;
    public static final int w = R.id.layout_toggle;
    public static final int d = R.id.card_all_files;
    public static final int e = R.id.card_audio;
    public static final int f = R.id.card_documents;
    public static final int g = R.id.card_photo;
    public static final int h = R.id.card_video;
    public static final int x = R.id.size_all_files;
    public static final int y = R.id.size_audio;
    public static final int B = R.id.size_documents;
    public static final int E = R.id.size_photo;
    public static final int H = R.id.size_video;
    public static final int D = R.id.selected_percent;
    public static final int C = R.id.selected_size;

    // fragment_clean_container
    public static final int toolbar_title = R.id.toolbar_title;
    public static final int result_title = R.id.result_title;
    public static final int clean_progress = R.id.clean_progress;
    public static final int btn_close = R.id.btn_close;
    public static final int clean_size_container = R.id.clean_size_container;
    public static final int content_container = R.id.content_container;
    public static final int overlay_container = R.id.overlay_container;
    public static final int clean_icon = R.id.clean_icon;
    public static final int btn_start = R.id.btn_start;
    public static final int preview_title = R.id.preview_title;
    public static final int preview_subtitle = R.id.preview_subtitle;
    public static final int preview_container = R.id.preview_container;

    private IdRes() {
    }
  }
}
