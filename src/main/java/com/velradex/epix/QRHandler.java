/*
 * Opens editions reached through a scanned QR code. openEditions reads the code's JSON, applies
 * any unlock keys and ad settings, then hands the content id to downloadPack. downloadPack either
 * reuses a pack already registered under an "assets" path or downloads a .que file into the
 * editions folder, trying each configured server in turn, and registers it in AppData. It then
 * opens the gallery at a requested image, offers to create a QR code, or opens the cover screen. A
 * static progress dialog and a static download callback are shared across calls; each path that
 * ends the flow dismisses the dialog and nulls the field, except the path that recurses into
 * downloadPack for a group pack, which leaves it up.
 */
package com.velradex.epix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import hr.talravo.velradex.ReaderModule;
import hr.talravo.fluxepix.EpixPack;
import hr.talravo.xfoto.FotoSlidesHolder;
import hr.talravo.xlib.que.QueFileDescriptor;
import hr.talravo.xlib.que.QueStream;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.dialog.XDialog;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xsparkom.ServerSettings;
import hr.talravo.xsparkom.XDirectCachedHttpDataResolver;
import hr.talravo.xsparkom.XOkHttp;
import hr.talravo.xsparkqr.QRCode;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class QRHandler {

    /**
     * One progress dialog shared by all calls; paths that finish the flow dismiss it and set it
     * back to null, so a later call builds a new one.
     */
    private static ProgressDialog dlg = null;
    /**
     * Holds the latest download callback strongly while the resolver only gets a WeakReference to
     * it, so this field keeps the callback reachable until the download answers. Each downloadPack
     * call that reaches the download step replaces it.
     */
    public static DataResolver.FileCallback downloadCallback;

    /**
     * Reads the QR JSON with optString, which yields "" for missing keys, so each emptiness test
     * below compares with "". A non-empty content id drives unlocks, ad bookkeeping and the
     * download; without it the user is sent to ContentActivity and this activity finishes.
     */
    public static void openEditions(Activity activity, JSONObject data, boolean autoCode, QRCode qrcode) {

        String content = data.optString("content");
        String dl = data.optString("dl");
        String image = data.optString("image");
        String logo = data.optString("logo");
        String link = data.optString("link");
        if( !"".equals(content) ) {
            String version = data.optString("version");
            if( !"".equals(version) ) {
                boolean ok = false;
                // Only protocol QR-1 is handled: key holds ;-separated unlock keys, and each
                // non-empty one is processed with source "QR". For key "a;;b", a and b are
                // processed and the empty middle entry is skipped; a missing key splits to one
                // empty entry, so ok stays false and the failure is logged.
                if( version.equalsIgnoreCase("QR-1") ) {
                    String[] keys = data.optString("key").split(";");
                    for(String key : keys) {
                        if( !"".equals(key) ) {
                            AppData.processUnlock(key, "QR");
                            ok = true;
                        }
                    }
                }
                if( !ok ) {
                    Log.d("APP", "Failed to identify or execute unlock protocol: "+data);
                }
            }
            // With a logo, one EpixAd is stored under every ;-separated adTargets entry, which
            // defaults to the content id alone, and settings are saved once after the loop.
            if( !"".equals(logo) ) {
                EpixAd ad = new EpixAd(logo,link);
                String[] ads = data.optString("adTargets", content).split(";");
                for(String key : ads) {
                    AppSettings.instance.ads.put(key, ad);
                }
                AppSettings.instance.saveApp();
            } else {
                // Without a logo the content id is still recorded with a null ad, but only if it
                // is absent, so an ad stored by an earlier code is kept, and settings are saved
                // only when something was added.
                if( !AppSettings.instance.ads.containsKey(content) ) {
                    AppSettings.instance.ads.put(content, null);
                    AppSettings.instance.saveApp();
                }
            }
            // Image and createCode take effect only for autoCode scans; otherwise downloadPack
            // gets an empty image and false, so the flow ends on the cover screen.
            boolean autoCodeFotos = autoCode ? data.optBoolean("createCode", false) : false;
            downloadPack(content, activity, dl, autoCode ? image : "", qrcode.getString("title"), autoCodeFotos);
        } else {
            Log.d("APP", "Could not locate download instructions for QUE file: "+data.toString());
            XActivity.openActivity(activity, ContentActivity.class);
            activity.finish();
        }
    }

    /**
     * Opens pack id from an already registered assets pack when possible, otherwise by downloading
     * id.que, or the file named by zip, into the editions folder. A non-empty img found among the
     * pack's slides opens the gallery instead of the cover; createCode asks whether to open the
     * code generator. The method may call itself for a pack's group.
     */
    public static void downloadPack(String id, final Activity activity, String zip, String img, String title, final boolean createCode) {
        if( dlg==null || dlg.getContext() != activity ) {
            dlg = new ProgressDialog(activity);
            dlg.setIndeterminate(true);
            dlg.setTitle(R.string.pref_header_qr);
            dlg.setMessage(activity.getString(R.string.opening_content));
            dlg.setCancelable(false);
        }
        // The dialog is not shown over SplashActivity, though it is still built and later
        // dismissed.
        if( !dlg.isShowing() && !(activity  instanceof SplashActivity) ) {
            dlg.show();
        }
        final String download_id = id;
        // A pack already registered with an assets path needs no download, so every opening step
        // runs directly here.
        if( AppData.instance.packs.get(id) != null && AppData.instance.packs.get(id).path.startsWith("assets") ) {
            EpixPack source = AppData.instance.packs.get(id);
            // A pack with a group_id is opened through its group pack, while the image lookup
            // below still uses the source pack's own slides.
            if( source.meta.group_id.equals("") ) {
                ReaderModule.instance.activePack = source;
            } else {
                ReaderModule.instance.activePack = AppData.instance.packs.get(source.meta.group_id);
            }
            if( !img.equals("") ) {
                // A negative index falls through to the code or cover flow; a found index is
                // passed to openGallery plus one, so index 0 is passed as 1.
                int index = source.slides.getImageIndex(img);
                if( index >= 0 ) {
                    FotoSlidesHolder.setSlides(ReaderModule.instance.activePack.slides);
                    ReaderModule.instance.openGallery(activity, FotoSlidesHolder.activeIndex(), index +1);
                    dlg.dismiss();
                    dlg = null;
                    return;
                }
            }
            if( createCode ) {
                // The yes label sits on the negative button and opens CodeGeneratorActivity for
                // this id without finishing the activity; the no label on the positive button
                // opens the cover with the menu hidden and finishes the activity.
                XDialog.Builder builder = new XDialog.Builder(activity).message(activity.getString(R.string.create_qr_code_question))
                        .negativeButton(activity.getString(hr.talravo.xspark.R.string.yes), () -> {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", download_id);
                            XActivity.openActivity(activity, CodeGeneratorActivity.class, bundle);
                        }).positiveButton(activity.getString(hr.talravo.xspark.R.string.no), () -> {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("hideMenu", true);
                            XActivity.openActivity(activity, CoverActivity.class, bundle);
                            activity.finish();
                        });
                builder.show();
                dlg.dismiss();
                dlg = null;
            } else {
                Bundle arg = new Bundle();
                arg.putBoolean("hideMenu", true);
                XActivity.openActivity(activity, CoverActivity.class, arg);
                dlg.dismiss();
                dlg = null;
                activity.finish();
            }
            return;
        }

        // The target path is editionsPath/id.que; the check below rejects ids whose canonical path
        // leaves the editions folder, such as one with ../ segments, before any network work
        // starts.
        File download_file = new File(AppData.instance.editionsPath + File.separator + id + ".que");
        if( !isWithinFolder(download_file, new File(AppData.instance.editionsPath + File.separator)) ) {
            // The failure dialog's OK button leaves for ContentActivity only when started from
            // SplashActivity; any other activity stays open.
            activity.runOnUiThread(() -> {
                Log.d("APP", "Invalid QUE file id: " + id);
                XDialog.Builder failBuilder = new XDialog.Builder(activity)
                        .message(String.format(activity.getString(R.string.failed_to_download_que), title))
                        .positiveButton(activity.getString(hr.talravo.xspark.R.string.ok), () -> {
                            if( activity instanceof SplashActivity ) {
                                XActivity.openActivity(activity, ContentActivity.class);
                                activity.finish();
                            }
                        });
                failBuilder.show();
                if( dlg != null ) {
                    dlg.dismiss();
                    dlg = null;
                }
            });
            return;
        }
        // An empty zip means the remote file name is the id plus .que; that name is appended to
        // each server's home URL.
        final String download_zip = "".equals(zip) ? id + ".que" : zip;
        OkHttpClient.Builder builder = XOkHttp.getCompatibleOkHttpClientBuilder();
        XOkHttp.applyClearTextConnection(builder);
        OkHttpClient client = builder.build();
        // Downloads land in the editions folder, the parent of download_file, which is the path
        // that updateFile reopens.
        final XDirectCachedHttpDataResolver downloader = new XDirectCachedHttpDataResolver(client, download_file.getParentFile(), "http://", true);
        // Callback state: downloadIndex is the position in ServerSettings.instance.servers.items
        // being tried, and refreshed records whether the server list has already been refreshed
        // once. A null result means the attempt failed.
        downloadCallback = new DataResolver.FileCallback() {
            private int downloadIndex = 0;
            private boolean refreshed = false;

            @Override
            public void updateFile(String url, File result) {
                if( result != null ) {
                    try {
                        QueStream que = new QueStream();
                        que.openRead(new QueFileDescriptor(download_file));
                        AppData.instance.addQue(que, "editions://"+download_file.getPath());
                        EpixPack source = AppData.instance.packs.get(download_id);
                        if( source.meta.group_id.equals("") ) {
                            ReaderModule.instance.activePack = source;

                            // Extensions are refreshed after the new pack becomes active and
                            // before the gallery or cover opens.
                            AppData.instance.refreshExtensions();

                            if( !img.equals("") ) {
                                int index = source.slides.getImageIndex(img);
                                if( index >= 0 ) {
                                    FotoSlidesHolder.setSlides(ReaderModule.instance.activePack.slides);
                                    ReaderModule.instance.openGallery(activity, FotoSlidesHolder.activeIndex(), index +1);
                                    dlg.dismiss();
                                    dlg = null;
                                    return;
                                }
                            }

                            if( createCode ) {
                                // runOnUiThread posts the dialog work to the activity's UI thread,
                                // whichever thread delivers this callback.
                                activity.runOnUiThread(() -> {
                                    XDialog.Builder builder = new XDialog.Builder(activity).message(activity.getString(R.string.create_qr_code_question))
                                            .negativeButton(activity.getString(hr.talravo.xspark.R.string.yes), () -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", download_id);
                                                XActivity.openActivity(activity, CodeGeneratorActivity.class, bundle);
                                            }).positiveButton(activity.getString(hr.talravo.xspark.R.string.no), () -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("hideMenu", true);
                                                XActivity.openActivity(activity, CoverActivity.class, bundle);
                                                activity.finish();
                                            });
                                    builder.show();
                                    dlg.dismiss();
                                    dlg = null;
                                });
                            } else {
                                Bundle arg = new Bundle();
                                arg.putBoolean("hideMenu", true);
                                XActivity.openActivity(activity, CoverActivity.class, arg);
                                dlg.dismiss();
                                dlg = null;
                                activity.finish();
                            }
                        } else {
                            // For a group member, a bundled group pack becomes active as in the
                            // assets case; otherwise the group is fetched by a nested downloadPack
                            // call with an empty zip, so its file is the group id plus .que, with
                            // the same img, title and createCode.
                            EpixPack pri = AppData.instance.packs.get(source.meta.group_id);
                            if( pri != null && pri.path.startsWith("assets") ) {
                                ReaderModule.instance.activePack = pri;
                                AppData.instance.refreshExtensions();

                                if( !img.equals("") ) {
                                    int index = source.slides.getImageIndex(img);
                                    if( index >= 0 ) {
                                        FotoSlidesHolder.setSlides(ReaderModule.instance.activePack.slides);
                                        ReaderModule.instance.openGallery(activity, FotoSlidesHolder.activeIndex(), index +1);
                                        dlg.dismiss();
                                        dlg = null;
                                        return;
                                    }
                                }

                                if( createCode ) {
                                    activity.runOnUiThread(() -> {
                                        XDialog.Builder builder = new XDialog.Builder(activity).message(activity.getString(R.string.create_qr_code_question))
                                                .negativeButton(activity.getString(hr.talravo.xspark.R.string.yes), () -> {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("id", download_id);
                                                    XActivity.openActivity(activity, CodeGeneratorActivity.class, bundle);
                                                }).positiveButton(activity.getString(hr.talravo.xspark.R.string.no), () -> {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean("hideMenu", true);
                                                    XActivity.openActivity(activity, CoverActivity.class, bundle);
                                                    activity.finish();
                                                });
                                        builder.show();
                                        dlg.dismiss();
                                        dlg = null;
                                    });
                                } else {
                                    Bundle arg = new Bundle();
                                    arg.putBoolean("hideMenu", true);
                                    XActivity.openActivity(activity, CoverActivity.class, arg);
                                    dlg.dismiss();
                                    dlg = null;
                                    activity.finish();
                                }
                            } else {
                                downloadPack(source.meta.group_id, activity, "", img, title, createCode);
                            }
                        }
                    } catch (Exception e) {
                        activity.runOnUiThread(() -> {
                            Log.d("APP", "Failed to open downloaded QUE file", e);
                            XDialog.Builder builder = new XDialog.Builder(activity).message(String.format(activity.getString(R.string.failed_to_open_que), title)).positiveButton(activity.getString(hr.talravo.xspark.R.string.ok), () -> {
                                if( activity instanceof SplashActivity ) {
                                    XActivity.openActivity(activity, ContentActivity.class);
                                    activity.finish();
                                }
                            });
                            builder.show();
                            dlg.dismiss();
                            dlg = null;
                        });
                        return;
                    }
                } else if( !refreshed ) {
                    Log.d("APP", "Failed to download QUE file, refreshing server list...");
                    refreshed = true;
                    ServerSettings.instance.refreshServers(() -> {
                        downloader.getFile(ServerSettings.instance.servers.items[downloadIndex].home + download_zip, "", "", new WeakReference<DataResolver.FileCallback>(downloadCallback));
                    });
                } else if( download_file.exists() && downloadIndex + 1 >= ServerSettings.instance.servers.items.length) {
                    EpixPack source = AppData.instance.packs.get(download_id);
                    if( source.meta.group_id.equals("") ) {
                        ReaderModule.instance.activePack = source;

                        Log.d("APP", "Passthrough to edition: " + download_id);

                        AppData.instance.refreshExtensions();

                        if( !img.equals("") ) {
                            int index = source.slides.getImageIndex(img);
                            if( index >= 0 ) {
                                FotoSlidesHolder.setSlides(ReaderModule.instance.activePack.slides);
                                ReaderModule.instance.openGallery(activity, FotoSlidesHolder.activeIndex(), index +1);
                                dlg.dismiss();
                                dlg = null;
                                return;
                            }
                        }

                        if( createCode ) {
                            activity.runOnUiThread(() -> {
                                XDialog.Builder builder = new XDialog.Builder(activity).message(activity.getString(R.string.create_qr_code_question))
                                        .negativeButton(activity.getString(hr.talravo.xspark.R.string.yes), () -> {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", download_id);
                                            XActivity.openActivity(activity, CodeGeneratorActivity.class, bundle);
                                        }).positiveButton(activity.getString(hr.talravo.xspark.R.string.no), () -> {
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("hideMenu", true);
                                            XActivity.openActivity(activity, CoverActivity.class, bundle);
                                            activity.finish();
                                        });
                                builder.show();
                                dlg.dismiss();
                                dlg = null;
                            });
                        } else {
                            Bundle arg = new Bundle();
                            arg.putBoolean("hideMenu", true);
                            XActivity.openActivity(activity, CoverActivity.class, arg);
                            dlg.dismiss();
                            dlg = null;
                            activity.finish();
                        }
                    } else {
                        EpixPack pri = AppData.instance.packs.get(source.meta.group_id);
                        if( pri != null && pri.path.startsWith("assets") ) {
                            ReaderModule.instance.activePack = pri;
                            AppData.instance.refreshExtensions();

                            if( !img.equals("") ) {
                                int index = source.slides.getImageIndex(img);
                                if( index >= 0 ) {
                                    FotoSlidesHolder.setSlides(ReaderModule.instance.activePack.slides);
                                    ReaderModule.instance.openGallery(activity, FotoSlidesHolder.activeIndex(), index +1);
                                    dlg.dismiss();
                                    dlg = null;
                                    return;
                                }
                            }

                            if( createCode ) {
                                activity.runOnUiThread(() -> {
                                    XDialog.Builder builder = new XDialog.Builder(activity).message(activity.getString(R.string.create_qr_code_question))
                                            .negativeButton(activity.getString(hr.talravo.xspark.R.string.yes), () -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", download_id);
                                                XActivity.openActivity(activity, CodeGeneratorActivity.class, bundle);
                                            }).positiveButton(activity.getString(hr.talravo.xspark.R.string.no), () -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("hideMenu", true);
                                                XActivity.openActivity(activity, CoverActivity.class, bundle);
                                                activity.finish();
                                            });
                                    builder.show();
                                    dlg.dismiss();
                                    dlg = null;
                                });
                            } else {
                                Bundle arg = new Bundle();
                                arg.putBoolean("hideMenu", true);
                                XActivity.openActivity(activity, CoverActivity.class, arg);
                                dlg.dismiss();
                                dlg = null;
                                activity.finish();
                            }
                        } else {
                            downloadPack(source.meta.group_id, activity, "", img, title, createCode);
                        }
                    }
                } else if( downloadIndex + 1 >= ServerSettings.instance.servers.items.length) {
                    activity.runOnUiThread(() -> {
                        Log.d("APP", "Failed to download QUE file");
                        XDialog.Builder builder = new XDialog.Builder(activity)
                                .message(String.format(activity.getString(R.string.failed_to_download_que), title))
                                .positiveButton(activity.getString(hr.talravo.xspark.R.string.ok), () -> {
                                    if( activity instanceof SplashActivity ) {
                                        XActivity.openActivity(activity, ContentActivity.class);
                                        activity.finish();
                                    }
                                });
                        builder.show();
                        dlg.dismiss();
                        dlg = null;
                    });
                } else {
                    Log.d("APP", "Could not download QUE file from " + ServerSettings.instance.servers.items[downloadIndex].home + download_zip + ", moving on to " + ServerSettings.instance.servers.items[downloadIndex + 1].home + download_zip);
                    ++downloadIndex;
                    downloader.getFile(ServerSettings.instance.servers.items[downloadIndex].home + download_zip, "", "", new WeakReference<DataResolver.FileCallback>(this));
                }
            }
        };

        // The first attempt always uses the first server; the callback advances from there.
        downloader.getFile(ServerSettings.instance.servers.items[0].home + download_zip, "", "", new WeakReference<DataResolver.FileCallback>(downloadCallback));
    }

    /**
     * Compares canonical paths, which resolves .. segments and symbolic links. The separator
     * appended to base keeps a sibling folder such as editions2 from matching editions. An
     * IOException from getCanonicalPath counts as outside.
     */
    private static boolean isWithinFolder(File file, File folder) {
        try {
            String base = folder.getCanonicalPath();
            if( !base.endsWith(File.separator) ) base += File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
