/*
 * Shows the appointment list's entries from a flat list of items handed over by setItems, picking
 * a text, section or footer view for each by the item's class. Each view-model entry is bound to
 * its model's changed event, so a change redraws only that position. Footer items keep a reference
 * to their bound view, so their height can be changed later without rebinding. Bindings are
 * removed on each new list and when the adapter leaves its RecyclerView.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListSectionViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Shows the appointment list's entries: lines of text, sections with their appointments' rows (a
 * tap opens one; its actions are buttons), and a footer that keeps room under a floating button.
 * Each entry's view follows its view model's changes.
 */
public class AppointmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** An entry shown by its view model. */
    public static class ViewModelItem {
        /**
         * It is read directly by setItems and onBindViewHolder, and it must be set before the item
         * reaches setItems, which binds to its changed event.
         */
        private AppointmentListItemViewModel viewModel;

        public void setViewModel(AppointmentListItemViewModel viewModel) {
            this.viewModel = viewModel;
        }
    }

    /** A section's entry: its title over its rows. */
    public static class SectionItem extends ViewModelItem {
    }

    /** Empty room at the end of the list. */
    public static class FooterItem {
        /**
         * The height in pixels that onBindViewHolder applies; the view is the last one bound to
         * this footer, or null until then.
         */
        private int height;
        private View view;

        public FooterItem(int height) {
            this.height = height;
        }

        /**
         * Updating the height resizes the bound view at once, and only when its height differs, so
         * repeated calls with the same value cause no layout pass.
         */
        public void setHeight(int height) {
            this.height = height;
            if (view != null && view.getLayoutParams().height != height) {
                view.getLayoutParams().height = height;
                view.requestLayout();
            }
        }
    }

    /**
     * SectionItem is checked before the others; any item that is neither a section nor a footer is
     * treated as text.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_SECTION = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    private final List<Object> items = new ArrayList<>();

    public AppointmentListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Old bindings are removed first, so a model from the previous list no longer redraws a
     * position that now holds something else.
     */
    public void setItems(List newItems) {
        PEBindingManager.removeAllBindings(this);
        items.clear();
        items.addAll(newItems);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ViewModelItem) {
                // The position is captured when the binding is made, so a list whose order changes
                // needs another setItems call to keep updates on the right rows.
                int position = i;
                ((ViewModelItem) items.get(i)).viewModel.changedEvent.bind(this, adapter -> adapter.notifyItemChanged(position));
            }
        }
        // The whole list is redrawn because the new items may differ in count and type from the
        // old ones.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        return item instanceof SectionItem ? TYPE_SECTION : item instanceof FooterItem ? TYPE_FOOTER : TYPE_TEXT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_SECTION) {
            view = LayoutInflater.from(context).inflate(R.layout.wp_apt_list_section, parent, false);
        } else {
            // Footers use a bare View and text entries use a plain TextView, both padded by the
            // general margin.
            view = viewType == TYPE_FOOTER ? new View(context) : new TextView(context);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
            view.setPadding(padding, padding, padding, padding);
            // These layout params must be set here, because onBindViewHolder writes their height
            // and a view created in code has none of its own.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View view = holder.itemView;
        if (item instanceof FooterItem) {
            ((FooterItem) item).view = view;
            view.getLayoutParams().height = ((FooterItem) item).height;
            return;
        }
        AppointmentListItemViewModel viewModel = ((ViewModelItem) item).viewModel;
        view.setVisibility(viewModel.isVisible() ? View.VISIBLE : View.GONE);
        // Hidden entries are both GONE and zero high, so they leave no gap in the list.
        view.getLayoutParams().height = viewModel.isVisible() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        // Only a section view model reaches the section layout; every other model is shown in the
        // TextView created for TYPE_TEXT.
        if (!(viewModel instanceof AppointmentListSectionViewModel)) {
            ((TextView) view).setText(viewModel.getText().getText(context));
            return;
        }
        ((TextView) view.findViewById(R.id.wp_apt_section_title)).setText(viewModel.getText().getText(context));
        LinearLayout rows = view.findViewById(R.id.wp_apt_section_rows);
        // Holders are reused, so the rows from a previous binding are cleared before this
        // section's rows are added.
        rows.removeAllViews();
        for (AppointmentListSectionViewModel.Row row : ((AppointmentListSectionViewModel) viewModel).getRows()) {
            rows.addView(createRowView(rows, row));
        }
    }

    private View createRowView(ViewGroup parent, AppointmentListSectionViewModel.Row row) {
        Appointment appointment = row.appointment;
        View view = LayoutInflater.from(context).inflate(R.layout.wp_apt_list_row, parent, false);
        ((TextView) view.findViewById(R.id.wp_apt_row_title)).setText(appointment.getDisplayTitle(context));
        // The time is left out when it is missing, not yet decided or meant to be hidden, and only
        // the date is shown.
        boolean dateOnly = appointment.isTimeNull() || appointment.isTimeTbd() || appointment.shouldHideVisitTime();
        ((TextView) view.findViewById(R.id.wp_apt_row_date)).setText(formatDate(appointment.getDateTime(), appointment.getEffectiveTimeZone(), dateOnly));
        List<String> details = new ArrayList<>();
        if (appointment.hasLocationName()) {
            details.add(appointment.getDepartmentOrProviderName());
        }
        DisplayText status = appointment.getStatusDisplay();
        if (status != null) {
            details.add(status.getText(context));
        }
        if (appointment.isCancelRequestSent()) {
            details.add(context.getString(R.string.wp_appointments_cancel_requested));
        }
        // A wait-list offer adds a line only when it has a date, shown with its time in the
        // appointment's zone.
        if (row.offer != null && row.offer.getOfferDateTime() != null) {
            details.add(context.getString(R.string.wp_appointments_offer, formatDate(row.offer.getOfferDateTime(), appointment.getEffectiveTimeZone(), false)));
        }
        ((TextView) view.findViewById(R.id.wp_apt_row_detail)).setText(String.join("\n", details));
        view.setOnClickListener(v -> row.open.run());
        LinearLayout actions = view.findViewById(R.id.wp_apt_row_actions);
        for (AppointmentListSectionViewModel.Action action : row.actions) {
            Button button = new Button(context);
            button.setText(action.label);
            // Each button runs its own action, while a tap elsewhere on the row opens the
            // appointment.
            button.setOnClickListener(v -> action.run.run());
            actions.addView(button);
        }
        return view;
    }

    /** The date (and time unless dateOnly) in the zone, as the list shows it; "" for none. */
    public static String formatDate(Date date, TimeZone timeZone, boolean dateOnly) {
        if (date == null) {
            return "";
        }
        // A medium date, plus a short time unless dateOnly is set, in the device's default locale.
        DateFormat format = dateOnly ? DateFormat.getDateInstance(DateFormat.MEDIUM) : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Without this, view models would keep the adapter bound and keep calling it after the
        // list is gone.
        PEBindingManager.removeAllBindings(this);
    }
}
