/*
 * Shows the practice packs as a vertical list with native ad rows mixed in, and lets the user
 * reorder packs by dragging while in edit mode. A PackArrangePresenter built in onCreate loads,
 * saves, finds and logs packs, and answers through the callbacks in this class. Those callbacks
 * copy its lists into adItems, the list the adapter starts on, or into items, the list that is
 * saved when editing ends. Every row whose pack is null is an ad row and gets a NativeAdWrapper
 * before it is shown. measureAds then sizes those ads and loadAd fetches them in a chain. A guid
 * passed as an intent extra skips the list, opens that pack and closes this screen.
 */
package leg.bc.learnenglishgrammar.activity.pack;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bc.leg.us.R;

import app.base.adapter.PackAdapter;
import app.ads.NativeAdWrapper;
import app.core.ItemTouchCallback;
import app.core.SettingsPrefs;
import app.core.ViewController;
import app.divider.DividerDecoration;
import app.arrange.packs.ArrangementStoreImpl;
import app.arrange.packs.ColumnCountImpl;
import app.arrange.packs.PackArrangeListener;
import app.arrange.packs.PackArrangePresenter;
import app.arrange.packs.PackArrangeView;
import app.arrange.packs.PackFinderImpl;
import app.arrange.packs.PackStoreImpl;
import app.arrange.packs.SharedPrefsPackSource;
import app.arrange.packs.ViewActionsImpl;
import app.arrange.packs.render.PackListRenderer;
import app.arrange.packs.render.PackViewHolderBinder;

import java.util.ArrayList;
import java.util.List;

import leg.bc.learnenglishgrammar.activity.BaseActivity;
import leg.bc.learnenglishgrammar.activity.topic.TopicActivity;
import leg.bc.models.Pack;
import leg.bc.models.PackItem;

public class PackActivity extends BaseActivity implements PackArrangeListener, PackViewHolderBinder, PackAdapter.PackItemListener, PackListRenderer {
    public PackAdapter adapter;
    /**
     * Copy of the list the presenter last passed to renderPacks or onPacksLoaded; leaving edit
     * mode saves this list.
     */
    public List<PackItem> items = new ArrayList<>();
    /**
     * Rows the adapter is created with, refilled in place by onListReady and onArrangementChanged;
     * ads are measured and loaded from this list.
     */
    public List<PackItem> adItems=new ArrayList<>();
    /**
     * True while in edit mode: pack taps are ignored, and every list callback passes the flag on
     * to the adapter.
     */
    public boolean editing;
    public ItemTouchHelper itemTouchHelper;
    public RecyclerView recyclerView;
    public Dialog resetDialog;
    public PackArrangeView presenter;
    /**
     * Ad spacing read from settings: ad rows are expected at positions spanCount-1, 2*spanCount-1
     * and so on, and a value of 0 or 1 turns ad loading off.
     */
    public int spanCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(getString(R.string.label_practice_button));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.inflateMenu(R.menu.menu_edit_practice);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // logEditClicked runs on every toggle, before the flag flips. Entering edit mode
                // loads the packs, and leaving it saves the current order in items.
                if (item.getItemId() == R.id.action_edit_pack) {
                    presenter.logEditClicked();
                    editing = !editing;
                    if (editing) {
                        item.setIcon(R.drawable.icon_edit_done);
                        presenter.loadPacks();
                    } else {
                        item.setIcon(R.drawable.icon_edit);
                        presenter.saveArrangement(items);
                    }
                }
                return true;
            }
        });

        recyclerView = findViewById(R.id.pack_item_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(getApplicationContext()));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        spanCount=SettingsPrefs.getNativeExpressQuestionEveryXRow(getApplicationContext());
        presenter = new PackArrangePresenter(this,
                new PackStoreImpl(getApplicationContext()),
                new PackFinderImpl(getApplicationContext()),
                new SharedPrefsPackSource(getApplicationContext()),
                new ColumnCountImpl(getApplicationContext()),
                new ArrangementStoreImpl(getApplicationContext()),
                new ViewActionsImpl(this));
        // The adapter starts on adItems, and the activity itself is passed as its other three
        // arguments, so the adapter's callbacks land in this class.
        adapter = new PackAdapter(adItems, this, this, this);
        recyclerView.setAdapter(adapter);
        // ItemTouchCallback wraps the adapter, and the helper built on it is the one
        // bindViewHolder uses to start drags.
        final ItemTouchHelper.Callback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Runs last because it makes the presenter load or select packs, and its callbacks use
        // recyclerView, adapter and itemTouchHelper, which must exist by then.
        handleSchemeExtra();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on every onStart, so coming back from a pack counts as another view.
        presenter.logPacksViewed();
    }

    @Override
    public void onListReady(final List<PackItem> items) {
        // Rows with no pack become ad rows with a fresh ad wrapper; the passed list's rows are
        // changed in place before being copied into adItems.
        for (int i = 0; i < items.size(); i++){
            if(items.get(i).getPack()==null)
                items.get(i).setAdView(new NativeAdWrapper(getApplicationContext(),
                        SettingsPrefs.getBannerQuestionPackAdUnit(getApplicationContext())));
        }
        adItems.clear();
        adItems.addAll(items);
        measureAds();
        adapter.setItems(adItems);
        adapter.setEditing(editing);
        adapter.notifyDataSetChanged();
    }

    // Sizes every spanCount-th row's ad to the list width, then loads the ads one after another.
    public final void measureAds(){
        // With spanCount 0 the loop below would start at index -1, and with 1 every row would be
        // an ad, so both stop here.
        if(spanCount<=1)
            return;
        // Posted to the list's queue, so the width is read later rather than during this call.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                final float density = getResources().getDisplayMetrics().density;
                // Example: spanCount 4 and 10 rows sizes rows 3 and 7; each such row must carry an
                // ad view, which only rows with a null pack receive.
                for(int index=spanCount-1; index<adItems.size();index+=spanCount){
                    int width = recyclerView.getWidth();
                    adItems.get(index).getAdView().resize(width, density);
                }
                // Starts the load chain at the first ad row.
                loadAd(spanCount-1);
            }
        });
    }

    @Override
    public void onPackClicked(Pack item) {
        // In edit mode a tap opens nothing, so dragging does not also open a pack.
        if (!editing)
            presenter.selectPack(item);
    }

    @Override
    public void onPackOpened(Pack pack) {
        // A null pack opens nothing; otherwise TopicActivity starts with request code 2.
        if (pack == null) return;
        TopicActivity.start(PackActivity.this, pack);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // Starts dragging the given row through the helper attached in onCreate.
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void renderPacks(List<PackItem> items) {
        // Only updates items; nothing is redrawn here.
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public void onPacksLoaded(List<PackItem> items) {
        // Unlike onListReady, this creates no ad views and measures no ads; it shows the passed
        // list and copies it into items for saving.
        this.items.clear();
        this.items.addAll(items);
        adapter.setItems(items);
        adapter.setEditing(editing);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPackResolved(Pack pack) {
        // Same as onPackOpened: a null pack opens nothing.
        if (pack == null) return;
        TopicActivity.start(PackActivity.this, pack);
    }

    @Override
    public void onArrangementChanged(List<PackItem> items) {
        // Same steps as onListReady, except that the adapter is given the passed list rather than
        // adItems.
        for (int i = 0; i < items.size(); i++){
            if(items.get(i).getPack()==null)
                items.get(i).setAdView(new NativeAdWrapper(getApplicationContext(),
                        SettingsPrefs.getBannerQuestionPackAdUnit(getApplicationContext())));
        }
        this.adItems.clear();
        this.adItems.addAll(items);
        measureAds();
        adapter.setItems(items);
        adapter.setEditing(editing);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPackResetRequested(final Pack pack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setPositiveButton(R.string.CONTINUE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On continue the pack's progress is set to "0" in memory, and the presenter is
                // asked to clear the pack by its guid and qpID and to log the reset.
                pack.setProgress(Integer.toString(0));
                presenter.clearPack(pack.getGuid(), pack.getQpID());
                presenter.logPackReset(pack.getName());
                // Only the adapter is put into edit mode; the editing field keeps its value.
                adapter.setEditing(true);
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.setMessage(R.string.RESET_MESSEAGE);
        // A new dialog is built on each request and kept in resetDialog.
        resetDialog = builder.create();
        if (!resetDialog.isShowing())
            resetDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TopicActivity returns 2001 after its own question screen returns code 3, so both screens
        // close together; request code 3 closes this one as well.
        if (resultCode == 2001 || requestCode == 3) {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        // Runs after every result, including after finish, and reloads the arrangement unless a
        // guid extra is present.
        handleSchemeExtra();
    }

    public final void handleSchemeExtra(){
        // With a guid extra the pack is selected by guid and this activity finishes straight away,
        // so no list is loaded.
        if (getIntent() != null && getIntent().getStringExtra("extra_guid_scheme") != null) {
            String guid = getIntent().getStringExtra("extra_guid_scheme");
            presenter.selectPackByGuid(guid);
            finish();
        } else {
            presenter.loadArrangement();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The closing animation mirrors the one TopicActivity.start uses on the way in.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public final void loadAd(final int index){
        // Ads load one at a time. The next one, spanCount rows further on, starts only after this
        // one reports onImpression, so an ad that never makes an impression stops the rest.
        if(index>=adItems.size())
            return;
        adItems.get(index).getAdView().setListener(new ViewController.ViewControllerListener() {
            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onImpression() {
                // Example: with spanCount 4, the impression of row 3 starts row 7.
                loadAd(index + spanCount);
                presenter.logBannerAdLoaded();
            }

            @Override
            public void onClicked() {
                presenter.logBannerAdClicked();
            }
        });
        adItems.get(index).getAdView().onBind();
    }
}
