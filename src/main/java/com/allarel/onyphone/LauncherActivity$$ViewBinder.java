/*
 * Fills the view fields of a LauncherActivity from its layout and clears them again. bind first
 * lets the BaseActivity binder handle the inherited fields, then looks up each id with
 * findOptionalView and casts it to the field's type. An id missing from the layout leaves that
 * field null instead of failing, which lets the power and air layouts share one activity. unbind
 * calls the base unbind and then nulls each field that bind set.
 */
package com.allarel.onyphone;

import android.view.View;

import butterknife.ButterKnife;

public class LauncherActivity$$ViewBinder<T extends com.allarel.onyphone.LauncherActivity> extends com.allarel.onyphone.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Each lookup is optional, so callers in LauncherActivity check fields such as settingImage or
    // bottomMenuNext for null before using them.
    view = finder.findOptionalView(source, R.id.txtDate, null);
    target.txtDate = finder.castView(view, R.id.txtDate, "field 'txtDate'");
    view = finder.findOptionalView(source, R.id.settingImage, null);
    target.settingImage = finder.castView(view, R.id.settingImage, "field 'settingImage'");
    view = finder.findOptionalView(source, R.id.favsImage, null);
    target.favsImage = finder.castView(view, R.id.favsImage, "field 'favsImage'");
    view = finder.findOptionalView(source, R.id.bottomMenuSettingsBG, null);
    target.bottomMenuSettingsBG = finder.castView(view, R.id.bottomMenuSettingsBG, "field 'bottomMenuSettingsBG'");
    view = finder.findOptionalView(source, R.id.bottomMenuPrevious, null);
    target.bottomMenuPrevious = finder.castView(view, R.id.bottomMenuPrevious, "field 'bottomMenuPrevious'");
    view = finder.findOptionalView(source, R.id.bottomMenuNext, null);
    target.bottomMenuNext = finder.castView(view, R.id.bottomMenuNext, "field 'bottomMenuNext'");
    view = finder.findOptionalView(source, R.id.batteryView, null);
    target.batteryView = finder.castView(view, R.id.batteryView, "field 'batteryView'");
    view = finder.findOptionalView(source, R.id.chargingView, null);
    target.chargingView = finder.castView(view, R.id.chargingView, "field 'chargingView'");
    view = finder.findOptionalView(source, R.id.recyclerView, null);
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findOptionalView(source, R.id.addAppsMenu, null);
    target.addAppsMenu = finder.castView(view, R.id.addAppsMenu, "field 'addAppsMenu'");
    view = finder.findOptionalView(source, R.id.moreAppsMenu, null);
    target.moreAppsMenu = finder.castView(view, R.id.moreAppsMenu, "field 'moreAppsMenu'");
    view = finder.findOptionalView(source, R.id.buyLicenseMenu, null);
    target.buyLicenseMenu = finder.castView(view, R.id.buyLicenseMenu, "field 'buyLicenseMenu'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Dropping these references means the target no longer holds on to the view tree after
    // unbinding.
    target.txtDate = null;
    target.settingImage = null;
    target.favsImage = null;
    target.bottomMenuSettingsBG = null;
    target.bottomMenuPrevious = null;
    target.bottomMenuNext = null;
    target.batteryView = null;
    target.chargingView = null;
    target.recyclerView = null;
    target.addAppsMenu = null;
    target.moreAppsMenu = null;
    target.buyLicenseMenu = null;
  }
}
