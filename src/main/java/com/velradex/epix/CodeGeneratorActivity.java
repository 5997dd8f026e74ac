/*
 * Lets the user compose a round custom logo for one content pack and upload it, then opens the
 * address the server replies with. initQue finds the pack named by the id extra among AppData's
 * packs and loads its cover; initializeOrientationBehavior then rebuilds the whole layout from
 * that pack, and runs again on each configuration change and resume. Picking a photo passes
 * through two activity results, 400 for the photo and 500 for the crop, which compose the image
 * into currentAd and set hasAd. onSaveClick posts currentAd as a PNG form upload and, on a
 * successful reply, sets isDone so the next onResume leaves the screen.
 */
package com.velradex.epix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import hr.talravo.fluxepix.Cover;
import hr.talravo.fluxepix.EpixPack;
import hr.talravo.fluxepix.FluxStream;
import hr.talravo.xfluxlocus.MyLocationsActivity;
import hr.talravo.xluna.PickOrTakePhoto;
import hr.talravo.xluna.crop.CropImage;
import hr.talravo.xmg.MgActivity;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.dialog.XDialog;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xspark.provider.ResourceDataResolver;
import hr.talravo.xsparkles.SparkCard;
import hr.talravo.xsparkom.XOkHttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CodeGeneratorActivity extends XActivity {
    public final XViewData<SparkCard> cards = new XViewData<>();

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Set only after a successful upload; onResume then leaves instead of rebuilding.
     */
    private boolean isDone;

    private ImageView logoView;
    private ImageView adView;

    private EpixPack currentPack;
    /**
     * Pack id used when the intent carries no extras.
     */
    private String packId = "bcroatia";
    private DataResolver.FileCallback adCallback;
    /**
     * False until the first cropped photo is composed; until then currentAd is the placeholder and
     * the save button stays disabled.
     */
    private boolean hasAd;
    /**
     * Image shown in adView and uploaded on save: the placeholder at first, then a 420 by 420
     * composition.
     */
    private Bitmap currentAd;

    /**
     * Photo helper whose request code also filters the permission results below.
     */
    PickOrTakePhoto photo;

    public CodeGeneratorActivity() {
        this.hasAd = false;

        this.photo = new PickOrTakePhoto("epix");
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppData.init(this);

        if(getIntent().getExtras() != null) {
            this.packId = getIntent().getExtras().getString("id", "bcroatia");
        }
        // initQue must run first, because initializeOrientationBehavior reads currentPack. With no
        // pack to show it leaves the screen through openEditions, and nothing is built.
        initQue();
        if (!isFinishing())
            initializeOrientationBehavior();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initializeOrientationBehavior();
    }

    public void initializeOrientationBehavior() {
        // The layout is inflated anew on every call, so every view reference below is looked up
        // again; device sizes are refreshed first because they drive the sizing.
        device.update(this);
        setContentView(R.layout.code_generator_activity);

        device.setInterfacePadding(findViewById(R.id.interface_container));

        // The pack's languages are a semicolon-separated list, so en;hr gives [en, hr] for
        // findFirstLocale.
        final List<String> languages = Arrays.asList(currentPack.meta.getLanguages().split(";"));
        final String locale = device.findFirstLocale(languages);

        this.adView = findViewById(R.id.logo_ref);
        this.logoView = findViewById(R.id.title_image);
        // Below 360 dp of height the title logo is hidden, and updateLogo then skips loading it.
        if(device.dpHeight < 360) {
            this.logoView.setVisibility(View.GONE);
        }
        float containerHeight = device.realHeight;
        float containerWidth = device.realWidth;

        {
            ImageView v = findViewById(R.id.background_image);
            // Width and height are set to the real screen size, so the x and y offsets work out to
            // 0 and the background fills the screen.
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
            lp.height = (int)containerHeight;
            lp.width = (int)containerWidth;
            lp.x = (device.realWidth - lp.width) / 2;
            lp.y = (device.realHeight - lp.height) / 2;
            v.setLayoutParams(lp);
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The background variant follows orientation, l when width exceeds height and p
            // otherwise, requested at the view's size.
            final Bitmap b = currentPack.resolver.getBitmap("que://cvr/img//menu_bg", locale,
                    device.width > device.height ? "l" : "p", lp.width, lp.height, 1, null);
            v.setImageDrawable(new BitmapDrawable(b));
        }

        updateLogo();
        // The placeholder is loaded only once, so a composed image in currentAd survives rebuilds
        // on rotation or resume.
        if(this.currentAd == null) {
            this.currentAd = ResourceDataResolver.instance.getBitmap("app://ad_placeholder.png",
                    "", "", 0, 0, 1, null);
        }
        updateAd();
    }

    private void updateAd() {
        Bitmap display = this.currentAd;
        // Scales for display to 210 dp wide, keeping aspect ratio: at scale 2 the 420 by 420
        // composition already matches and is shown as is, while at scale 1.5 it becomes 315 by
        // 315. currentAd itself keeps full size for upload.
        if(display.getWidth() != 210 * device.scale) {
            final float aspRatio = (float)display.getHeight() / (float)display.getWidth();
            display = Bitmap.createScaledBitmap(display, (int)(210 * device.scale), (int)(210 * aspRatio * device.scale), true);
        }
        this.adView.setImageBitmap(display);
        // Save is enabled only once a photo has been composed.
        findViewById(R.id.save).setEnabled(this.hasAd);
    }

    private void updateLogo() {
        if(logoView.getVisibility() != View.GONE) {
            final List<String> languages = Arrays.asList(currentPack.meta.getLanguages().split(";"));
            final String locale = device.findFirstLocale(languages);

            Bitmap b = currentPack.resolver.getBitmap("que://cvr/img/cover_logo", locale, "", 0, 0, 1, null);
            if(b != null) {
                this.logoView.setImageDrawable(new BitmapDrawable(b));
            }
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        // After a completed upload, returning to this screen closes it instead of rebuilding.
        if(this.isDone) {
            onBackPressed();
            return;
        }
        // Pack and layout are reloaded on every resume, so the build in onCreate is followed by a
        // second one here.
        initQue();
        initializeOrientationBehavior();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            openSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void openSettings() {
        XActivity.openActivity(this, AppSettingsActivity.class);
        // Settings replaces this screen, which is finished.
        finish();
    }

    public void onSettingsClick(View v) {
        openSettings();
    }

    public void openEditions() {
        onBackPressed();
    }

    public void onEditionsClick(View v) {
        openEditions();
    }

    public void onGalleryClick(View v) {
        CroatiaModule.instance.openGallery(this, 0, 1);
    }

    public void onMapClick(View v) {
        CroatiaModule.instance.openActiveMap(this);
    }

    public void onMyLocationsClick(View v) {
        XActivity.openActivity(this, MyLocationsActivity.class);
    }

    public void onGameClick(View v) {
        XActivity.openActivity(this, MgActivity.class);
    }

    private void initQue() {
        try {
            // Linear search by id; if nothing matches, currentPack keeps its previous value, which
            // is null on the first load, so the dereference below throws into the catch.
            for (EpixPack p : AppData.instance.packs.values()) {
                if (p.meta.id.equals(this.packId)) {
                    this.currentPack = p;
                    break;
                }
            }
            final List<String> languages = Arrays.asList(currentPack.meta.getLanguages().split(";"));
            final String locale = device.findFirstLocale(languages);

            // The cover reference resolves to a string that FluxStream parses into a Cover, stored
            // on the pack object held in AppData's map.
            final String coverVar = currentPack.resolver.getString("que://cvr/cvr/cover", locale, "", null);
            this.currentPack.cover = (Cover) FluxStream.instance.load(coverVar);
        } catch(Exception e) {
            Log.d("Epix", "Failed to load QUE", e);
            // Any failure, a missing pack included, leaves the screen through onBackPressed.
            openEditions();
        }
    }

    public void onLogoClick(View v) {
        // The prompt names the pack's title; confirming starts the photo picker with request code
        // 400.
        new XDialog.Builder(this).message(
                String.format(getString(R.string.custom_logo_prompt), currentPack.header.title))
            .positiveButton(getString(hr.talravo.xspark.R.string.ok), () -> {
                this.photo.startIntent(this, 400);
        }).show();
    }

    /**
     * Uri of the photo from the last 400 result, handed to the crop activity.
     */
    Uri filePath;

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 400: {
                if(resultCode == Activity.RESULT_OK) {
                    // The crop is asked for a square, circle-cropped 360 by 360 image returned
                    // inline under the data extra.
                    Intent cropIntent = new Intent(this, CropImage.class);
                    filePath = photo.onResult(resultCode, data);
                    cropIntent.putExtra("image-path", filePath.toString());
                    cropIntent.putExtra("scale",true);
                    cropIntent.putExtra("scaleUpIfNeeded", true);
                    cropIntent.putExtra("aspectX", 1);
                    cropIntent.putExtra("aspectY", 1);
                    cropIntent.putExtra("outputX", 360);
                    cropIntent.putExtra("outputY", 360);
                    cropIntent.putExtra("minX", 360);
                    cropIntent.putExtra("minY", 360);
                    cropIntent.putExtra("return-data", true);
                    cropIntent.putExtra("circleCrop", "yes");
                    startActivityForResult(cropIntent, 500);
                }
                break;
            }
            case 500: {
                if(resultCode == Activity.RESULT_OK) {
                    final Bitmap result = data.getParcelableExtra("data");
                    // On the first crop a new 420 by 420 bitmap gets the shadow image as backdrop;
                    // later crops draw over the existing composition, so the shadow is drawn only
                    // once.
                    if(!this.hasAd) {
                        this.currentAd = Bitmap.createBitmap(420, 420, Bitmap.Config.ARGB_8888);
                    }
                    final Canvas canvas = new Canvas(this.currentAd);
                    if(!this.hasAd) {
                        final Bitmap bg = ResourceDataResolver.instance.getBitmap("app://ad_shadow.png",
                                "", "", 0, 0, 1, null);
                        canvas.drawBitmap(bg, 0, 0, null);
                        this.hasAd = true;
                    }
                    // The 360-pixel crop at offset 30 leaves an even margin on the 420 canvas: 30
                    // + 360 + 30 = 420.
                    canvas.drawBitmap(result, 30, 30, null);
                    updateAd();
                }
                break;
            }
        }
        // The superclass still receives every result, 400 and 500 included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode != photo.getRequestCode()) {
            Log.d("APP", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // The photo helper handles the grant and can resume the pick with request code 400.
        this.photo.onPermissionRequest(permissions, grantResults, this, 400);
    }

    @Override public void onBackPressed() {
        // Unless the parent is the settings screen, this returns to CoverActivity with the menu
        // hidden and finishes a parent that is neither; in every case this activity finishes.
        if(!(getParent() instanceof AppSettingsActivity)) {
            final Bundle args = new Bundle(); args.putBoolean("hideMenu", true);
            XActivity.openActivity(this, CoverActivity.class, args);
            if(getParent() != null && !(getParent() instanceof CoverActivity)) {
                getParent().finish();
            }
        }
        finish();
    }

    public void onDiscardClick(View v) {
        onBackPressed();
    }

    public void onSaveClick(View v) {
        final List<String> languages = Arrays.asList(currentPack.meta.getLanguages().split(";"));
        final String locale = device.findFirstLocale(languages);

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        this.currentAd.compress(Bitmap.CompressFormat.PNG, 100, bytes);

        final OkHttpClient client = XOkHttp.getCompatibleOkHttpClientBuilder().build();
        // The form carries the pack id, the chosen locale and the image under a fixed file name.
        final MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("content", currentPack.meta.id)
            .addFormDataPart("lg", locale)
            .addFormDataPart("fileToUpload", "something.png", RequestBody.create(MediaType.parse("image/png"), bytes.toByteArray()));
        final Request request = new Request.Builder().url("https://www.upload-host.example/app/epix/selfies/handler.php")
            .post(multipartBody.build()).build();
        XOkHttp.executeRequest(client, request, true, new Callback() {
            @Override public void onFailure(@NonNull @NotNull Call call, @NonNull @NotNull IOException ex) {
                // Callback work that touches the UI is posted to the main thread.
                runOnUiThread(() -> {
                    Toast.makeText(CodeGeneratorActivity.this, R.string.qr_upload_failed, Toast.LENGTH_LONG).show();
                    Log.d("APP", "POST request failed: ", ex);
                });
            }

            @Override public void onResponse(@NonNull @NotNull Call call, @NonNull @NotNull Response response) throws IOException {
                // The response body holds the address as plain text. It is read here, off the main
                // thread, and trimmed before it is parsed.
                final String text = response.body().string();
                runOnUiThread(() -> {
                    Log.d("APP", "POST request complete: " + text);
                    // Only a successful status opens the returned page and marks the screen done;
                    // a failed status gets the same toast as a network error.
                    if(response.isSuccessful()) {
                        Toast.makeText(CodeGeneratorActivity.this, R.string.qr_upload_success, Toast.LENGTH_LONG).show();
                        final Uri uri = Uri.parse(text.trim());
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if(intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(CodeGeneratorActivity.this, R.string.cannot_open_ref, Toast.LENGTH_LONG).show();
                            Log.d("APP", "Could not open QR code page: " + text.trim());
                        }
                        isDone = true;
                    } else {
                        Toast.makeText(CodeGeneratorActivity.this, R.string.qr_upload_failed, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
