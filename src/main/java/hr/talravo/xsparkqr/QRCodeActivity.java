/*
 * Shows saved QR codes as a card list, scans new ones through BarcodeCaptureActivity, and opens a
 * code either through the subclass hooks or as a plain URI intent. QRSettings.instance.codes is
 * the stored list, and the cards list mirrors it. Adding or deleting a code changes both lists,
 * calls notifyDataSetChanged and then saveApp. If a code's raw text is a key in redirector, the
 * mapped URI is opened instead. When the URI yields a non-empty root, the code goes to openQRCode
 * or openNewQRCode; otherwise it is handed to whatever app can view the URI.
 */
package hr.talravo.xsparkqr;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hr.talravo.deep.Deep;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.adapter.XSparkRecyclerViewAdapter;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.dialog.XDialog;
import hr.talravo.xspark.provider.ResourceDataResolver;
import hr.talravo.xsparkles.SparkCard;
import hr.talravo.xsparkles.SparkCardViewWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class QRCodeActivity extends XActivity {
    /**
     * Maps a scanned raw string to the URI to open in its place. It stays empty unless a subclass
     * fills it in initRedirector.
     */
    protected HashMap<String, String> redirector = new HashMap<>();
    /**
     * Card nodes shown by the adapter. updateData rebuilds it from QRSettings, and scans and
     * deletions edit it alongside the settings set.
     */
    public final XViewData<SparkCard> cards = new XViewData<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs before any view is built, so the redirect table is in place before the user can tap
        // or scan.
        initRedirector();
        initializeOrientationBehavior();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initializeOrientationBehavior();
    }

    /**
     * Layout used by initializeOrientationBehavior. A subclass may return another layout, but it
     * must still contain toolbar, use_flash and cards_view, because those ids are looked up and
     * used directly.
     */
    protected int getContentId() {
        return R.layout.activity_qrcode;
    }

    /**
     * Rebuilds the whole screen: content view, toolbar, card list and flash switch. It is called
     * from onCreate, onConfigurationChanged and onResume, and each call replaces the previous
     * views and adapter.
     */
    public void initializeOrientationBehavior() {
        device.update(this);
        setContentView(getContentId());
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initRecycler();

        Switch useFlash = this.findViewById(R.id.use_flash);
        // Seeds the new switch from the field so the choice survives each rebuild. The listener
        // then writes every toggle back for captureQR to read.
        useFlash.setChecked(this.useFlash);
        useFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QRCodeActivity.this.useFlash = isChecked;
            }
        });
    }

    /**
     * Wires cards_view to an adapter that binds each card's spark_title view to its "title" field.
     * It adds a delete action to QRCode cards and a confirm-and-open action on tap.
     */
    private void initRecycler() {
        this.mRecyclerView = this.findViewById(R.id.cards_view);

        // use this setting to improve performance if you know that changes in content do not change the
        // layout size of the RecyclerView
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setNestedScrollingEnabled(false);

        SparkCardViewWrapper.Binder binder = new SparkCardViewWrapper.Binder()
                .add(hr.talravo.xspark.R.id.spark_title, "title");

        SparkCardViewWrapper.BaseDecorator decorator = new SparkCardViewWrapper.BaseDecorator() {
            @Override
            public void decorateCreation(SparkCardViewWrapper wrapper, View view, ViewGroup parent, int layout) {
            }

            @Override
            public void decorateBinding(SparkCardViewWrapper wrapper, View view, XViewData.Node<SparkCard> node) {
                // Only QRCode cards get the delete handler. The listener is set again on every
                // bind, so a recycled view always acts on its current node.
                if (node.data instanceof QRCode) {
                    View delete = view.findViewById(hr.talravo.xspark.R.id.spark_delete);
                    if (delete != null) {
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new XDialog.Builder(v.getContext())
                                        .message(getString(R.string.query_delete_code))
                                        .negativeButton(getString(hr.talravo.xspark.R.string.yes), new XDialog.OnActionListener() {
                                            @Override
                                            public void onAction() {
                                                // The code leaves the stored set first, then its
                                                // node leaves the list, and saveApp writes the set
                                                // after the view is updated.
                                                QRSettings.instance.codes.remove(node.data);
                                                cards.remove(node);
                                                mAdapter.notifyDataSetChanged();
                                                QRSettings.instance.saveApp();
                                            }
                                        })
                                        .positiveButton(getString(hr.talravo.xspark.R.string.no), (XDialog.OnActionListener) null)
                                        .show();
                            }
                        });
                    }
                }
            }
        };

        // Specify a mAdapter
        this.mAdapter = new XSparkRecyclerViewAdapter<>(false, this.cards,
                new SparkCardViewWrapper.Builder(ResourceDataResolver.instance, binder).decorated(decorator),
                new XSparkRecyclerViewAdapter.OnCardActionListener() {
                    @Override
                    public void onSingleTap(View view) {
                        // Each card view's tag holds its XViewData.Node. Taps on views without
                        // one, or on non-QRCode data, do nothing.
                        Object tag = view.getTag();
                        if (tag instanceof XViewData.Node) {
                            final XViewData.Node node = (XViewData.Node) tag;
                            if (node.data instanceof QRCode) {
                                final QRCode code = (QRCode) node.data;
                                new XDialog.Builder(view.getContext())
                                        .message(getString(R.string.query_open_code))
                                        .negativeButton(getString(hr.talravo.xspark.R.string.yes), new XDialog.OnActionListener() {
                                            @Override
                                            public void onAction() {
                                                // A redirect puts raw, root and parcel on a copy, so
                                                // the stored code keeps its scan; the title is not
                                                // parsed again here.
                                                String redirect = redirector.get(code.raw);
                                                QRCode target = code;
                                                if (redirect != null) {
                                                    target = new QRCode();
                                                    target.title = code.title;
                                                    target.raw = redirect;
                                                    JSONObject uri = Deep.parseUri(Uri.parse(redirect));
                                                    target.root = uri.optString("root", "");
                                                    target.parcel = uri.optString("parcel", "");
                                                }
                                                // If parseUri gives the (possibly redirected) URI a
                                                // root, the code goes to openQRCode. A URI with no
                                                // root leaves root at its empty-string default and
                                                // falls through to ACTION_VIEW.
                                                if (!"".equals(target.root)) {
                                                    openQRCode(target);
                                                } else {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target.raw));
                                                    // resolveActivity returns null when no installed app
                                                    // handles the URI, and startActivity would then
                                                    // throw, so a toast is shown instead.
                                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(QRCodeActivity.this, R.string.cannot_open_code, Toast.LENGTH_LONG).show();
                                                        Log.d("APP", "No apps found for QR code: " + target.raw);
                                                    }
                                                }
                                            }
                                        })
                                        .positiveButton(getString(hr.talravo.xspark.R.string.no), (XDialog.OnActionListener) null)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onViewSelected(View view) {
                    }

                    @Override
                    public void onViewDeselected(View view) {
                    }
                });

        // Must be set before setAdapter, since RecyclerView rejects this change once the adapter
        // has observers.
        this.mAdapter.setHasStableIds(true);

        // Needs mAdapter already assigned because it calls notifyDataSetChanged. It runs before
        // setAdapter, so the adapter starts out with the full list.
        this.updateData();

        // use a linear mLayout manager
        this.mLayoutManager = new LinearLayoutManager(this);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);

        // specify an mAdapter
        this.mRecyclerView.setAdapter(this.mAdapter);
    }

    /**
     * Clears the nodes and re-inserts one full-span, selectable card per stored code. They follow
     * the set's iteration order, which for its LinkedHashSet is insertion order.
     */
    public void updateData() {
        this.cards.clear();
        for (QRCode code : QRSettings.instance.codes) {
            XViewData.Node<SparkCard> card = this.cards.insert(R.layout.spark_card_qr_code, code);
            card.fullSpan = true;
            card.selectable = true;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list from QRSettings every time the activity returns to the front.
        this.initializeOrientationBehavior();
    }

    /**
     * Flash choice for the next scan. The use_flash switch writes it, and captureQR passes it to
     * the capture activity as an extra.
     */
    boolean useFlash = false;

    public void captureQR(View v) {
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        intent.putExtra(BarcodeCaptureActivity.UseFlash, useFlash);
        intent.putExtra(BarcodeCaptureActivity.AutoCapture, true);

        // onActivityResult matches 25500 to recognise the result of this scan.
        startActivityForResult(intent, 25500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Other request codes are passed to XActivity unchanged.
        if (requestCode == 25500) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                try {
                    Toast.makeText(this, R.string.parsing_code, Toast.LENGTH_SHORT).show();
                    // A missing intent or barcode throws here, and the catch below reports it as a
                    // parse failure.
                    Barcode barcode = data.getParcelableExtra(BarcodeCaptureActivity.BarcodeObject);
                    final String content = barcode.rawValue;
                    final QRCode code = new QRCode();
                    code.raw = content;
                    final Uri uri = Uri.parse(content);
                    JSONObject uriParts = Deep.parseUri(uri);
                    code.root = uriParts.optString("root", "");
                    code.parcel = uriParts.optString("parcel", "");
                    // The title is decoded only when there is a root: the parcel's "title" string
                    // is read as JSON into a String-to-String map. Without a root, title keeps
                    // QRCode's default.
                    if (!"".equals(code.root)) {
                        JSONObject parcelValue = Deep.parseParcel(code.parcel);
                        code.title = new Gson().fromJson(parcelValue.optString("title"), new TypeToken<HashMap<String, String>>() {}.getType());
                    }

                    // show() returns at once, so the code below stores the scan before the user
                    // answers, and the Yes action later edits that same stored object.
                    new XDialog.Builder(this)
                            .message(getString(R.string.query_open_code))
                            .negativeButton(getString(hr.talravo.xspark.R.string.yes), new XDialog.OnActionListener() {
                                @Override
                                public void onAction() {
                                    // Unlike onSingleTap, a redirect here rewrites the scanned
                                    // object itself, including its title.
                                    String redirect = redirector.get(code.raw);
                                    if (redirect != null) {
                                        code.raw = redirect;
                                        JSONObject uri = Deep.parseUri(Uri.parse(redirect));
                                        String root = uri.optString("root", "");
                                        String parcel = uri.optString("parcel", "");
                                        code.parcel = parcel;
                                        code.root = root;
                                        if (!"".equals(root)) {
                                            JSONObject parcelValue = Deep.parseParcel(parcel);
                                            code.title = new Gson().fromJson(parcelValue.optString("title"), new TypeToken<HashMap<String, String>>() {}.getType());
                                        }
                                    }
                                    if (!"".equals(code.root)) {
                                        openNewQRCode(code);
                                    } else {
                                        // The redirect target if there is one, else the scanned URI.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(code.raw));
                                        if (intent.resolveActivity(getPackageManager()) != null) {
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(QRCodeActivity.this, R.string.cannot_open_code, Toast.LENGTH_LONG).show();
                                            Log.d("APP", "No apps found for QR code: " + code.raw);
                                        }
                                    }
                                }
                            })
                            .positiveButton(getString(hr.talravo.xspark.R.string.no), (XDialog.OnActionListener) null)
                            .show();

                    // Duplicate detection relies on QRCode's equals and hashCode. A repeat scan
                    // still shows the open dialog but adds no card and skips saving.
                    if (!QRSettings.instance.codes.contains(code)) {
                        QRSettings.instance.codes.add(code);
                        QRSettings.instance.saveApp();
                        XViewData.Node<SparkCard> card = this.cards.insert(R.layout.spark_card_qr_code, code);
                        card.fullSpan = true;
                        card.selectable = true;
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.cannot_parse_code, Toast.LENGTH_SHORT).show();
                    Log.d("APP", "Failed to parse QR code", e);
                }
            } else {
                // Any result code other than SUCCESS gets a read-error toast.
                Toast.makeText(this, R.string.cannot_read_code, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks for confirmation, then empties the stored set and the card list together and saves. No
     * leaves both untouched.
     */
    public void deleteAllCodes(View v) {
        new XDialog.Builder(v.getContext())
            .message(getString(R.string.query_delete_all_codes))
            .negativeButton(getString(hr.talravo.xspark.R.string.yes), new XDialog.OnActionListener() {
                @Override
                public void onAction() {
                    QRSettings.instance.codes.clear();
                    cards.clear();
                    mAdapter.notifyDataSetChanged();
                    QRSettings.instance.saveApp();
                }
            })
            .positiveButton(getString(hr.talravo.xspark.R.string.no), (XDialog.OnActionListener) null)
            .show();
    }

    /**
     * Hook for subclasses to fill redirector; onCreate calls it before the views are built.
     */
    protected void initRedirector(){

    }

    /**
     * Called when a saved card is opened and its URI has a root. It receives a copy when the code
     * was redirected.
     */
    public abstract void openQRCode(QRCode code);
    /**
     * Called for a freshly scanned code that has a root, after the code has been added to
     * QRSettings if it was new.
     */
    public abstract void openNewQRCode(QRCode code);
}
