/*
 * The fragment is retained and registers on the EventBus in onCreate, then unregisters in
 * onDestroy. onCreateView builds row ids 0 to 3 and hands them to WtpListAdapter. refreshStatus
 * notifies the adapter only when the setting differs from lastStatus. It sets the disabled overlay
 * on every call.
 */
package app.teltebex.ui;

import category.CategorySelection;
import com.pelsavio.tmmspersonal.R;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.dispatch3.ColorValue;
import app.log.Logger2;
import app.resources2.LabelEntry;
import app.resources2.WtpListAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

/**
 * This is the second content shield page: four fixed rows whose look follows CategorySelection.isEnabled(). It is
 * refreshed on resume and on EV_STATUS_CHANGED.
 */
public class ShieldListFragment extends Fragment {
	public static final String TAG = Logger2.tagOf(ShieldListFragment.class);

    public WtpListAdapter adapter;
	/**
	 * Starts false, so a first refresh while enabled notifies the adapter; a first refresh while
	 * disabled does not, but still applies the overlay.
	 */
	public boolean lastStatus;
	public ColorValue top;
	public ColorValue bottom;

	public ShieldListFragment() {
		tabIndex = 0;
		lastPosition = 0;
		items = new ArrayList();
		lastStatus = false;
	}

	public final void refreshStatus() {
		Logger2.verbose(TAG, "onStatusChanged");
		if (CategorySelection.isEnabled() != lastStatus) {
			Logger2.info(TAG, "onStatusChanged, really changed");
			lastStatus = CategorySelection.isEnabled();
			adapter.notifyDataSetChanged();
		}
		// View.setForeground exists only from API 23, so older devices get no disabled overlay.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			recyclerView.setForeground(lastStatus ? null : getResources()
					.getDrawable(R.drawable.ai));
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger2.debug(TAG, "onActivityCreated");
		getActivity();
		top = new ColorValue(2);
		getActivity();
		bottom = new ColorValue(0);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance survives configuration changes, so onCreate and onDestroy, and
		// with them the EventBus registration, are not repeated while onCreateView is.
		setRetainInstance(true);
		// Must stay paired with the unregister in onDestroy, or the bus keeps delivering events to
		// this fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger2.debug(TAG, "onCreateView");
		View view_path = inflater.inflate(R.layout.fragment_shield_list, container, false);
		recyclerView = (RecyclerView) view_path.findViewById(R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		items.add(Integer.valueOf(0));
		items.add(Integer.valueOf(1));
		items.add(Integer.valueOf(2));
		items.add(Integer.valueOf(3));
		adapter = new WtpListAdapter(this, getActivity(), items);
		recyclerView.setAdapter(adapter);
		return view_path;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered on the main thread because refreshStatus touches views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LabelEntry event) {
		String str = event.label;
		// Labels other than EV_STATUS_CHANGED are ignored; a null label throws here.
		if (str.equals("EV_STATUS_CHANGED")) {
			refreshStatus();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Re-reads the setting on every resume, so the page is correct even without an event.
		refreshStatus();
	}

	public int tabIndex;
	public int lastPosition;
	/**
	 * Row ids that ListItemClickListener maps to screens.
	 */
	public final ArrayList items;
	/**
	 * Assigned in onCreateView; refreshStatus needs it set.
	 */
	public RecyclerView recyclerView;
}
