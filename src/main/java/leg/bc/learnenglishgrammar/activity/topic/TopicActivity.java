/*
 * Lists the topics of one pack, received as a parcelable, with native ad rows mixed in, and opens
 * a chosen topic's questions in MainActivity. A TopicPresenter loads the topics by the pack's guid
 * and qpID and calls back showLoading, hideLoading, showItems and showTopic. showItems turns rows
 * with no topic into ad rows, copies them into items and builds a new adapter, while measureAds
 * and loadAd size and fetch the ads one after another. Edit mode only changes the adapter's
 * display and blocks opening topics. A code of 3 returned by the question screen is passed up as
 * result 2001.
 */
package leg.bc.learnenglishgrammar.activity.topic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bc.leg.us.R;

import app.base.adapter.TopicAdapter;
import app.ads.NativeAdWrapper;
import app.core.SettingsPrefs;
import app.core.ViewController;
import app.database.QuestionStore;
import app.divider.DividerDecoration;
import app.quiz.topic.ActivityTopicListener;
import app.quiz.topic.ContextProgressSource;
import app.quiz.topic.ContextTopicFinder;
import app.quiz.topic.PreferenceProgressStore;
import app.quiz.topic.TopicController;
import app.quiz.topic.TopicPresenter;
import app.quiz.topic.TopicView;
import app.quiz.fragment.QuestionFragment;
import app.pack.util.PackLocaleKt;

import java.util.ArrayList;
import java.util.List;

import leg.bc.learnenglishgrammar.activity.BaseActivity;
import leg.bc.learnenglishgrammar.activity.MainActivity;
import leg.bc.models.Pack;
import leg.bc.models.Topic;
import leg.bc.models.TopicItem;

public class TopicActivity extends BaseActivity implements TopicAdapter.TopicItemListener, TopicView {
    public TopicAdapter adapter;
    /**
     * Rows last given to showItems; ads are measured and loaded from this list.
     */
    public List<TopicItem> items=new ArrayList<>();
    /**
     * While true, topic taps open nothing; a confirmed reset sets it to true.
     */
    public boolean editing;
    /**
     * Read from the "item" extra; its guid and qpID key every load and reset.
     */
    public Pack pack;
    public RecyclerView recyclerView;
    public Toolbar toolbar;
    public ProgressDialog progressDialog;
    public Dialog dialog;
    public TopicController presenter;
    /**
     * Ad spacing read from the topic-list setting; ad rows are expected every spanCount rows, and
     * a value of 0 or 1 turns ad loading off.
     */
    public int spanCount;

    /**
     * Opens this screen for the pack with request code 2; the pack goes under "item", which
     * onCreate reads back.
     */
    public static void start(Activity activity, Pack pack){
        Intent intent = new Intent(activity, TopicActivity.class);
        intent.putExtra("item", pack);
        activity.startActivityForResult(intent, 2);
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        // The "item" extra must be present, since the pack is used on the next line.
        pack = getIntent().getParcelableExtra("item");
        QuestionStore.logEvent(pack.getGuid());
        toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_edit_practice);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Toggling only changes the adapter's display and saves nothing; the adapter
                // exists only after showItems has run.
                if (item.getItemId() == R.id.action_edit_pack) {
                    presenter.logEditClicked(pack.getName());
                    editing = !editing;
                    if(editing)
                        item.setIcon(R.drawable.icon_edit_done);
                    else
                        item.setIcon(R.drawable.icon_edit);
                    adapter.setEditing(editing);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        toolbar.setTitle(PackLocaleKt.getLocalePackName(pack, TopicActivity.this));
        toolbar.setTitleTextColor(Color.WHITE);
        recyclerView = findViewById(R.id.topic_item_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(getApplicationContext()));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        spanCount= SettingsPrefs.getNativeExpressTopicListEvery(getApplicationContext());
        presenter = new TopicPresenter(this,
                new PreferenceProgressStore(getApplicationContext()),
                new ContextTopicFinder(getApplicationContext()),
                new ContextProgressSource(getApplicationContext()),
                new ActivityTopicListener(this));
        // Loading starts last, once the list and presenter exist, because the presenter's
        // callbacks use them.
        requestTopics(pack);
    }

    public final void requestTopics(Pack pack) {
        // Called from onCreate and again after every return to this screen.
        presenter.loadTopic(pack.getGuid(), pack.getQpID());
    }

    public final void loadAd(final int index){
        // Loads ads one at a time. The next ad, spanCount rows later, starts only when this one
        // reports onImpression, and the chain stops at the end of the list.
        if(index>=items.size())
            return;
        items.get(index).getAdView().setListener(new ViewController.ViewControllerListener() {
            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onImpression() {
                // Example: with spanCount 3, the impression of row 2 starts row 5.
                loadAd(index + spanCount);
                presenter.logAdLoaded();
            }

            @Override
            public void onClicked() {
                presenter.logAdClicked();
            }
        });
        items.get(index).getAdView().onBind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged with the pack name on every onStart.
        presenter.logTopicsViewed(pack.getName());
    }

    // Sizes every spanCount-th row's ad to the list width, then loads the ads one after another.
    public final void measureAds(){
        // With spanCount 0 the loop below would start at index -1, and with 1 every row would be
        // an ad, so both stop here.
        if(spanCount<=1)
            return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                final float density = getResources().getDisplayMetrics().density;
                // Example: spanCount 3 and 8 rows sizes rows 2 and 5; each such row must carry an
                // ad view, which only rows with a null topic receive.
                for(int index=spanCount-1; index<items.size();index+=spanCount){
                    int width = recyclerView.getWidth();
                    items.get(index).getAdView().resize(width, density);
                }
                loadAd(spanCount-1);
            }
        });

    }

    @Override
    public void showTopic(Topic topic) {
        Intent intent=new Intent(TopicActivity.this, MainActivity.class);
        // The question screen gets the pack's path, ids and names, plus the topic title and the
        // topic id as a string.
        intent.putExtra(QuestionFragment.ARG_FILENAME, pack.getPath());
        intent.putExtra(QuestionFragment.ARG_PACK_ID, pack.getQpID());
        intent.putExtra(QuestionFragment.ARG_PACK_GUID, pack.getGuid());
        intent.putExtra(QuestionFragment.ARG_PACK_NAME, pack.getName());
        intent.putExtra(QuestionFragment.ARG_LOCALE_PACK_NAME, PackLocaleKt.getLocalePackName(pack, TopicActivity.this));
        intent.putExtra(QuestionFragment.ARG_TOPIC_NAME, topic.getTitle());
        intent.putExtra(QuestionFragment.ARG_TOPIC_ID, String.valueOf(topic.getTopicId()));
        // The questions travel through QuestionStore rather than the intent, so they are set
        // before the launch.
        QuestionStore.setQuestions(topic.getQuestion());
        // Request code 5; the result comes back to onActivityResult.
        startActivityForResult(intent, 5);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A code of 3 either way makes this screen return 2001, which makes PackActivity finish
        // too.
        if(requestCode == 3 || resultCode == 3) {
            setResult(2001);
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        // Topics are reloaded after every return, even when the screen is finishing.
        requestTopics(pack);
    }

    @Override
    public void showLoading() {
        // A new dialog is made on each call, and the user cannot cancel it.
        progressDialog = new ProgressDialog(TopicActivity.this);
        progressDialog.setMessage(getString(R.string.PLEASE_WAIT));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Needs showLoading to have run first, since progressDialog is only set there.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showItems(List<TopicItem> topicItems) {
        for (int i = 0; i < topicItems.size(); i++) {
            if (topicItems.get(i).getTopic() == null)
                topicItems.get(i).setAdView(new NativeAdWrapper(getApplicationContext(),
                        SettingsPrefs.getBannerQuestionTopicAdUnit(getApplicationContext())));
        }
        items.clear();
        items.addAll(topicItems);
        measureAds();
        // Each call replaces the adapter with a new one and sets the listener again; the editing
        // flag is not passed to the new adapter.
        adapter = new TopicAdapter(topicItems);
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(TopicActivity.this);
    }

    @Override
    public void onTopicClicked(Topic topic) {
        if(!editing) {
            // Questions are attached to the topic before presenter.showTopic, and showTopic in
            // this class reads topic.getQuestion().
            Topic.setQuestiontoTopic(getApplicationContext(), topic);
            presenter.showTopic(topic);
        }
    }

    @Override
    public void onTopicReset(final Topic topic) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setPositiveButton(R.string.CONTINUE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Progress is zeroed in memory, then the stored reset goes through the presenter
                // by pack guid, qpID and the topic id as a string.
                topic.setProgress(0);
                String topicId = String.valueOf(topic.getTopicId());
                presenter.resetTopic(pack.getGuid(), pack.getQpID(), topicId);
                presenter.logTopicReset(pack.getGuid(), topic.getTitle());
                // After a reset the screen stays in edit mode, with both the field and the adapter
                // set.
                editing=true;
                adapter.setEditing(editing);
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.setMessage(R.string.RESET_MESSEAGE);
        dialog=builder.create();
        if(!dialog.isShowing())
            dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The closing animation mirrors the one start uses on the way in.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
