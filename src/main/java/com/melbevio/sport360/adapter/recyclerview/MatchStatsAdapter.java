/*
 * Turns a fixture's per-team "stats" extras into RecyclerView rows: a team header, a possession
 * pie chart, section titles and paired home/away bars. prepareData runs once from the constructor
 * and fills mDataSet. getItemViewType passes each row's ViewType value to RecyclerView,
 * onCreateViewHolder picks a layout for that value, and ViewHolder.update fills it from the
 * RowInfo. A bar row is skipped when both teams have zero, and a group appears only when both
 * teams carry its sub-object. Colors and team names are read from the soft-referenced context and
 * fixture at bind time.
 */
package com.melbevio.sport360.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.model.Extra;
import com.melbevio.sport360.model.ExtraTeamStats;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.util.ColorUtil;
import com.melbevio.sport360.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONObject;

public class MatchStatsAdapter extends
        RecyclerView.Adapter<MatchStatsAdapter.ViewHolder> {
    private SoftReference<Context> mContext;
    private SoftReference<Fixture> mFixture;
    /**
     * Initialised at declaration, so it is never null; it is empty when stats are absent or when
     * prepareData fails before adding rows.
     */
    private ArrayList<RowInfo> mDataSet = new ArrayList<>();

    /**
     * The int values are what RecyclerView receives as view types and what getLayoutResource maps
     * back to layouts, so each value must stay distinct.
     */
    private enum ViewType {
        HEADER(0), SECTION(1), PIE_CHART(2), BAR(3);

        int value;

        ViewType(int value) {
            this.value = value;
        }
    }

    /**
     * An exception from prepareData is only printed, which leaves mDataSet holding whatever rows
     * were added before the failure.
     */
    public MatchStatsAdapter(Context context, Fixture fixture) {
        try {
            this.mContext = new SoftReference<>(context);
            this.mFixture = new SoftReference<>(fixture);
            prepareData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getAwayColor() {
        return ColorUtil.getAwayColor(this.mContext.get());
    }

    private int getHomeColor() {
        return ColorUtil.getHomeColor(this.mContext.get());
    }

    private int[] getKeyVal(String key, JSONObject home, JSONObject away) {
        int[] val = new int[2];
        try {
            home.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    @Override
    public int getItemCount() {
        return this.mDataSet.size();
    }

    /**
     * Returns the enum's own int value rather than its ordinal, matching the comparisons in
     * getLayoutResource.
     */
    @Override
    public int getItemViewType(int position) {
        return this.mDataSet.get(position).type.value;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.update(this.mDataSet.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // Inflates against the parent for correct layout params but does not attach, since
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(RowInfo.getLayoutResource(viewType), parent, false);
        return new ViewHolder(view);
    }

    /**
     * Scans the extras for type "stats", ignoring case. A record whose team_id equals the home id
     * fills home, and any other record fills away; a later record overwrites an earlier one for
     * the same side. The raw value is logged.
     */
    public void prepareData() throws Exception {
        ExtraTeamStats home = null;
        ExtraTeamStats away = null;

        for (Extra record : this.mFixture.get().extras) {
            if (record.type.equalsIgnoreCase("stats")) {
                if (record.team_id == mFixture.get().home_team_id) {
                    home = record.getTeamStats();
                } else {
                    away = record.getTeamStats();
                }
                Log.d("sport360", record.value);
            }
        }

        // If either side has no stats the method returns before adding anything, so the list stays
        // empty and no header is shown.
        if (home == null || away == null) return;

        this.mDataSet.add(RowInfo.getHeader());

        // Possession becomes a pie chart, added only when at least one team has a positive value.
        if (home.possessiontime > 0 || away.possessiontime > 0) {
            this.mDataSet.add(RowInfo.getPieChart(this.mContext.get().getString(R.string.possessiontime), home.possessiontime, away.possessiontime));
        }

        // The section title is added whenever both teams have attack data, even if both of its
        // bars are then skipped for being zero.
        if (home.attacks != null && away.attacks != null) {
            this.mDataSet.add(RowInfo.getSection(this.mContext.get().getString(R.string.attacks)));
            if (home.attacks.attacks > 0 || away.attacks.attacks > 0)
                this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.total), home.attacks.attacks, away.attacks.attacks));
            if (home.attacks.dangerous_attacks > 0 || away.attacks.dangerous_attacks > 0)
                this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.dangerous_attacks), home.attacks.dangerous_attacks, away.attacks.dangerous_attacks));
        }

        if (home.shots != null && away.shots != null) {
            this.mDataSet.add(RowInfo.getSection(this.mContext.get().getString(R.string.shots)));
            if (home.shots.total > 0 || away.shots.total > 0)
                this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.total), home.shots.total, away.shots.total));
            if (home.shots.ongoal > 0 || away.shots.ongoal > 0)
                this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.ongoal), home.shots.ongoal, away.shots.ongoal));
            if (home.shots.offgoal > 0 || away.shots.offgoal > 0)
                this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.offgoal), home.shots.offgoal, away.shots.offgoal));
            if (home.shots.blocked > 0 || away.shots.blocked > 0)
                this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.blocked), home.shots.blocked, away.shots.blocked));
            if (home.shots.insidebox > 0 || away.shots.insidebox > 0)
                this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.insidebox), home.shots.insidebox, away.shots.insidebox));
            if (home.shots.outsidebox > 0 || away.shots.outsidebox > 0)
                this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.outsidebox), home.shots.outsidebox, away.shots.outsidebox));
        }

        if (home.passes != null && away.passes != null) {
            this.mDataSet.add(RowInfo.getSection(this.mContext.get().getString(R.string.passes)));
            if (home.passes.total > 0 || away.passes.total > 0)
                this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.total), home.passes.total, away.passes.total));
            if (home.passes.accurate > 0 || away.passes.accurate > 0)
                this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.accurate), home.passes.accurate, away.passes.accurate));
            if (home.passes.percentage > 0 || away.passes.percentage > 0)
                this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.percentage), home.passes.percentage, away.passes.percentage));
        }

        // The "other" section title is always added once stats exist, whether or not any of the
        // bars below it qualify.
        this.mDataSet.add(RowInfo.getSection(this.mContext.get().getString(R.string.other)));

        if (home.redcards > 0 || away.redcards > 0)
            this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.redcards), home.redcards, away.redcards));
        if (home.yellowcards > 0 || away.yellowcards > 0)
            this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.yellowcards), home.yellowcards, away.yellowcards));
        if (home.fouls > 0 || away.fouls > 0)
            this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.fouls), home.fouls, away.fouls));
        if (home.offsides > 0 || away.offsides > 0)
            this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.offsides), home.offsides, away.offsides));
        if (home.corners > 0 || away.corners > 0)
            this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.corners), home.corners, away.corners));
        if (home.substitutions > 0 || away.substitutions > 0)
            this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.substitutions), home.substitutions, away.substitutions));
        if (home.goal_attempts > 0 || away.goal_attempts > 0)
            this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.goal_attempts), home.goal_attempts, away.goal_attempts));
        if (home.ball_safe > 0 || away.ball_safe > 0)
            this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.ball_safe), home.ball_safe, away.ball_safe));
        if (home.saves > 0 || away.saves > 0)
            this.mDataSet.add(RowInfo.getBar(this.mContext.get().getString(R.string.saves), home.saves, away.saves));

    }

    /**
     * One list row: header rows carry null text and zero values, section rows carry only their
     * title, and bar and pie rows carry a label with the home and away numbers.
     */
    private static class RowInfo {
        String text;
        int homeValue;
        int awayValue;
        ViewType type;

        public RowInfo(String text, int homeValue, int awayValue, ViewType type) {
            this.text = text;
            this.homeValue = homeValue;
            this.awayValue = awayValue;
            this.type = type;
        }

        public static RowInfo getBar(String text, int homeValue, int awayValue) {
            return new RowInfo(text, homeValue, awayValue, ViewType.BAR);
        }

        public static RowInfo getHeader() {
            return new RowInfo(null, 0, 0, ViewType.HEADER);
        }

        /**
         * Any value other than header, section or bar, including PIE_CHART's 2, falls through to
         * the circle layout.
         */
        public static int getLayoutResource(int viewType) {
            if (viewType == ViewType.HEADER.value)
                return R.layout.custom_item_match_stats_header;
            if (viewType == ViewType.SECTION.value)
                return R.layout.custom_item_match_stats_section;
            if (viewType == ViewType.BAR.value)
                return R.layout.custom_item_match_stats_bar;
            return R.layout.custom_item_match_stats_circle;
        }

        public static RowInfo getPieChart(String text, int homeValue, int awayValue) {
            return new RowInfo(text, homeValue, awayValue, ViewType.PIE_CHART);
        }

        public static RowInfo getSection(String text) {
            return new RowInfo(text, 0, 0, ViewType.SECTION);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View rowView;

        public ViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
        }

        /**
         * Returns early if the context has been collected. All binding runs inside one try, so a
         * failure leaves the row partly filled and only prints the trace.
         */
        public void update(RowInfo info) {
            try {
                if (mContext.get() == null) return;
                if (info.type == ViewType.HEADER) {
                    /* Get reference to views */
                    ImageView imageviewHome = (ImageView) rowView.findViewById(R.id.imageview_home);
                    TextView textviewHome = (TextView) rowView.findViewById(R.id.textview_home);
                    TextView textviewAway = (TextView) rowView.findViewById(R.id.textview_away);
                    ImageView imageviewAway = (ImageView) rowView.findViewById(R.id.imageview_away);

                    /* Fill controls with data */
                    Picasso.with(mContext.get())
                            .load(mFixture.get().home_team.getIconURL())
                            .placeholder(R.drawable.ic_source_placeholder)
                            .into(imageviewHome);
                    textviewHome.setText(mFixture.get().home_team.getName());
                    textviewAway.setText(mFixture.get().away_team.getName());
                    Picasso.with(mContext.get())
                            .load(mFixture.get().away_team.getIconURL())
                            .placeholder(R.drawable.ic_source_placeholder)
                            .into(imageviewAway);

                    // The header gets a top padding of 34 density-scaled pixels; the context is
                    // cast to Activity, so it must be one.
                    rowView.setPadding(0, (int) (34 * DisplayUtil.getDensity(
                            (Activity) mContext.get())), 0, 0);
                } else if (info.type == ViewType.SECTION) {
                    ((TextView) rowView.findViewById(R.id.textview_name)).setText(info.text);
                } else if (info.type == ViewType.BAR) {
                    TextView textviewName = (TextView) rowView.findViewById(R.id.textview_name);
                    TextView textviewHomeVal = (TextView) rowView.findViewById(R.id.textview_home_val);
                    ProgressBar progressbarHome = (ProgressBar) rowView.findViewById(R.id.progressbar_home);
                    ProgressBar progressbarAway = (ProgressBar) rowView.findViewById(R.id.progressbar_away);
                    TextView textviewAwayVal = (TextView) rowView.findViewById(R.id.textview_away_val);

                    textviewName.setText(info.text + "");
                    textviewHomeVal.setText(info.homeValue + "");

                    // Both bars use the sum as their maximum, so each shows its team's share, e.g.
                    // home 6 and away 2 give a maximum of 8, with progress 6/8 and 2/8.
                    progressbarHome.setMax(info.homeValue + info.awayValue);
                    progressbarHome.setProgress(info.homeValue);

                    progressbarAway.setMax(info.homeValue + info.awayValue);
                    progressbarAway.setProgress(info.awayValue);
                    textviewAwayVal.setText(info.awayValue + "");

                    // Under right-to-left, the home bar is forced to left-to-right and the away
                    // bar to right-to-left, so their directions are set explicitly rather than
                    // inherited from the locale.
                    if (DisplayUtil.isRTL()) {
                        progressbarHome.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                        progressbarAway.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }

                    // On API 21 and later each bar is tinted with its team color and faded by its
                    // value over the larger value, e.g. 6 and 2 give alpha 1.0 and about 0.33. The
                    // larger value is positive because bar rows are only added when one side
                    // exceeds zero. If anything throws, both bars are tinted blue instead.
                    if (Build.VERSION.SDK_INT >= 21) {
                        try {
                            float max = Math.max(info.homeValue, info.awayValue);

                            progressbarHome.setProgressTintList(ColorStateList.valueOf(getHomeColor()));
                            progressbarHome.setAlpha(info.homeValue / max);

                            progressbarAway.setProgressTintList(ColorStateList.valueOf(getAwayColor()));
                            progressbarAway.setAlpha(info.awayValue / max);
                        } catch (Exception e) {
                            e.printStackTrace();

                            progressbarHome.setProgressTintList(ColorStateList.valueOf(Color.BLUE));
                            progressbarAway.setProgressTintList(ColorStateList.valueOf(Color.BLUE));
                        }

                    }
                } else if (info.type == ViewType.PIE_CHART) {
                    TextView textviewHomeVal = (TextView) rowView.findViewById(R.id.textview_home_val);
                    PieChartView chart = (PieChartView) rowView.findViewById(R.id.chart);
                    TextView textviewAwayVal = (TextView) rowView.findViewById(R.id.textview_away_val);

                    textviewHomeVal.setText(info.homeValue + "");

                    List<SliceValue> values = new ArrayList<>();
                    // The slice order is reversed under right-to-left, so the home slice stays on
                    // the same side as the home number.
                    if (DisplayUtil.isRTL()) {
                        values.add(new SliceValue(info.awayValue, getAwayColor()).setLabel(mFixture.get().away_team.getName()));
                        values.add(new SliceValue(info.homeValue, getHomeColor()).setLabel(mFixture.get().home_team.getName()));
                    } else {
                        values.add(new SliceValue(info.homeValue, getHomeColor()).setLabel(mFixture.get().home_team.getName()));
                        values.add(new SliceValue(info.awayValue, getAwayColor()).setLabel(mFixture.get().away_team.getName()));
                    }

                    PieChartData data = new PieChartData(values);

                    // The row label sits in the center circle in a fixed teal color at size 12,
                    // and the slices carry team-name labels at size 10.
                    data
                            .setHasCenterCircle(true)
                            .setCenterText1(info.text)
                            .setCenterText1FontSize(12)
                            .setCenterText1Color(Color.parseColor("#0097A7"))
                            .setHasLabels(true)
                            .setValueLabelTextSize(10);

                    chart.setPieChartData(data);
                    textviewAwayVal.setText(info.awayValue + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
