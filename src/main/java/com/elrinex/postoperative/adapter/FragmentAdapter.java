/*
 * Manages the fragments shown in one container, keyed by fragment class, on top of a
 * FragmentManager. Each added fragment gets its class name as its tag, and mMaps records that tag
 * so later lookups can go through findFragmentByTag. All changes are queued on one shared pending
 * transaction, which each method opens lazily; finishUpdate commits it, clears it and runs it at
 * once. instantiateItem and addFragment add pages hidden, and setPrimaryItem shows one and hides
 * the current one. setPrimaryItem and clearAllFragment only queue their work, so a later
 * finishUpdate is what commits it.
 */
package com.elrinex.postoperative.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.api.FragmentChangeListener;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.HomeFragment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentAdapter implements Animation.AnimationListener {
	private static final String TAG = "FragmentAdapter";
	private final FragmentManager mFragmentManager;
	/**
	 * The one open transaction, or null when none is pending. The mutating methods create it on
	 * demand and finishUpdate nulls it after committing, so queued operations from several calls
	 * end up in the same commit.
	 */
	private FragmentTransaction mFragmentTranaction;
	/**
	 * Fragment class to the tag it was added under, which is always the class name. An entry is
	 * put when a fragment is added and removed by destoryItem, destoryItemDelayTime and
	 * clearAllFragment.
	 */
	private Map<Class<?>, String> mMaps = new ConcurrentHashMap<Class<?>, String>();
	/**
	 * Notified by changeFragment; addListener skips a listener already present by equals.
	 */
	private List<FragmentChangeListener> mListeners = new ArrayList<FragmentChangeListener>();
	/**
	 * Fragment last made primary; only changeFragment writes it.
	 */
	private BaseFragment mCurrentFragment;
	/**
	 * Monitor for most public methods. Java monitors are reentrant, so addFragment can call
	 * isContainsFragment and findFragmentByPosition while holding it.
	 */
	private final Object mLock = new Object();

	public FragmentAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public int getCount() {
		synchronized (mLock) {
			return mMaps.size();
		}
	}

	/**
	 * Builds a new instance through the class's public no-arg constructor. Any reflection failure,
	 * or a class that is not a BaseFragment, is printed and yields null.
	 */
	public BaseFragment getItem(Class<?> position) {
		synchronized (mLock) {
			BaseFragment fragment = null;
			try {
				Constructor<?> con = position.getConstructor(new Class[] {});
				fragment = (BaseFragment) con.newInstance(new Object[] {});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fragment;
		}

	}

	public Class<?> getCurrentPostion() {
		synchronized (mLock) {
			// Null until a first page is set; commands then have no page to go back to.
			return mCurrentFragment != null ? mCurrentFragment.getClass() : null;
		}
	}

	public BaseFragment getCurrentFragment() {
		return mCurrentFragment;
	}

	private String getClassName(Class<?> position) {
		return position.getName();
	}

	/**
	 * Index 0 is the enter animation and 1 the exit animation; for NONE both are 0.
	 */
	private FragmentTransaction getTransaction(FragmentAnim anim) {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		int in = anim.getAnimRes(0);
		int out = anim.getAnimRes(1);
		// 动画时间还可以自己设定
		fragmentTransaction.setCustomAnimations(in, out);
		return fragmentTransaction;
	}

	public void destoryItem(ViewGroup container, Class<?> position) {
		// The lookup must run before the map entry is removed, because findFragmentByPosition
		// reads the tag from mMaps.
		BaseFragment baseFragment = findFragmentByPosition(position);
		if (baseFragment != null) {
			if (mFragmentTranaction == null) {
				mFragmentTranaction = getTransaction(FragmentAnim.NONE);
			}
			mFragmentTranaction.remove(baseFragment);
			// Commits at once, including any operations other calls had already queued on the
			// shared transaction.
			finishUpdate(container);
			mMaps.remove(position);
		}
	}

	public void finishUpdate(ViewGroup container) {
		synchronized (mLock) {
			if (mFragmentTranaction != null) {
				// commitAllowingStateLoss does not throw when the activity state is already saved.
				// executePendingTransactions then applies the change synchronously, so a
				// findFragmentByTag right after sees it.
				mFragmentTranaction.commitAllowingStateLoss();
				// A committed transaction cannot be reused, so the next caller must begin a fresh
				// one.
				mFragmentTranaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}
	}

	public boolean isContainsFragment(Class<?> position) {
		synchronized (mLock) {
			String name = null;
			if (mMaps.size() == 0) {
				name = "";
			} else {
				name = mMaps.get(position);
			}
			// True only if the FragmentManager currently holds a fragment under the recorded tag.
			Fragment fragment = mFragmentManager.findFragmentByTag(name);
			if (fragment == null) {
				return false;
			} else {
				return true;
			}
		}
	}

	public BaseFragment instantiateItem(ViewGroup container, Class<?> position) {
		BaseFragment fragment = null;
		synchronized (mLock) {
			String name = null;
			if (mFragmentTranaction == null) {
				mFragmentTranaction = mFragmentManager.beginTransaction();
			}

			if (mMaps.size() == 0) {
				name = "";
			} else {
				name = mMaps.get(position);
			}
			// Reuse path: the first call for a class finds nothing, creates an instance and
			// records its class-name tag. A second call finds the tag and only re-attaches the
			// instance.
			fragment = (BaseFragment) mFragmentManager.findFragmentByTag(name);
			if (fragment != null) {
				mFragmentTranaction.attach(fragment);
			} else {
				fragment = getItem(position);
				mFragmentTranaction.add(container.getId(), fragment,
						getClassName(position));
				mMaps.put(position, getClassName(position));
			}

			if (fragment != null) {
				// New and reused pages both start hidden with their menu and user-visible hints
				// off; setPrimaryItem reveals them later.
				mFragmentTranaction.hide(fragment);
				fragment.setMenuVisibility(false);
				fragment.setUserVisibleHint(false);
			}
		}
		finishUpdate(container);
		return fragment;
	}

	public void addFragment(ViewGroup container, BaseFragment fragment) {
		synchronized (mLock) {
			Class<?> position = fragment.getClass();
			if (mFragmentTranaction == null) {
				mFragmentTranaction = getTransaction(FragmentAnim.NONE);
			}
			// If a fragment of this class already exists, the caller's instance only supplies
			// data. copy moves its data into the existing one, then updateView refreshes it.
			if (isContainsFragment(position)) {
				BaseFragment baseFragment = findFragmentByPosition(position);
				baseFragment.copy(fragment);
				baseFragment.updateView();
			} else {
				mFragmentTranaction.attach(fragment);
				mFragmentTranaction.add(container.getId(), fragment,
						getClassName(position));
				mMaps.put(position, getClassName(position));
			}
			mFragmentTranaction.hide(fragment);
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);

		}
		finishUpdate(container);
	}

	public void setPrimaryItem(ViewGroup container, BaseFragment fragment,
			FragmentAnim anim) {
		synchronized (mLock) {
			if (fragment == null) {
				// A null target falls back to the fragment registered for HomeFragment.
				String name = mMaps.get(HomeFragment.class);
				fragment = (BaseFragment) mFragmentManager
						.findFragmentByTag(name);
			}
			if (mFragmentTranaction == null) {
				// The given animation applies only when no transaction is already pending;
				// otherwise the open transaction keeps its own.
				mFragmentTranaction = getTransaction(anim);
			}
			// Show and hide are queued only when the target differs from the current page.
			// Listeners are still notified when it is the same.
			if (fragment != mCurrentFragment) {
				if (fragment != null) {
					mFragmentTranaction.show(fragment);
					fragment.setUserVisibleHint(true);
					fragment.setMenuVisibility(true);
				}
				if (mCurrentFragment != null) {
					mFragmentTranaction.hide(mCurrentFragment);
					mCurrentFragment.setUserVisibleHint(false);
					mCurrentFragment.setMenuVisibility(false);
				}
			}
			changeFragment(mCurrentFragment, fragment);
		}
	}

	public void destoryItemDelayTime(ViewGroup container, Class<?> position,
			long time) {
		BaseFragment baseFragment = findFragmentByPosition(position);
		if (baseFragment != null) {
			// 此处可以做特殊状态处理
			mMaps.remove(position);
			mHandler.sendMessageDelayed(
					mHandler.obtainMessage(0,
							new Object[] { baseFragment, container }), time);
		}
	}

	/**
	 * A Handler built with no Looper binds to the constructing thread's Looper. Every message is
	 * treated as a delayed removal whose obj is a fragment and its container.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Object[] objs = (Object[]) msg.obj;
			BaseFragment fragment = (BaseFragment) objs[0];
			ViewGroup container = (ViewGroup) objs[1];
			if (mFragmentTranaction == null) {
				mFragmentTranaction = getTransaction(FragmentAnim.NONE);
			}
			mFragmentTranaction.remove(fragment);
			finishUpdate(container);
		}

	};

	public void changeFragment(BaseFragment oldFragment, BaseFragment fragment) {
		// The new page is set before listeners run, so a listener calling getCurrentFragment sees
		// it.
		mCurrentFragment = fragment;

		for (FragmentChangeListener l : mListeners) {
			if (l != null) {
				l.select(fragment);
			}
		}

		if (oldFragment != null && fragment != null) {
			Log.e(TAG,
					"from--->" + oldFragment.getClass().getName() + "----to-----"
							+ fragment.getClass().getName());
		}
	}

	/**
	 * Maps each constant to an enter resource (type 0) and an exit resource (any other type). For
	 * example, GOANIM gives slid_left in and slid_right out, while NONE leaves both as 0.
	 */
	public enum FragmentAnim {
		NONE, GOANIM, QUIT, GOVANIM, QUITVANIM;
		static final int IN_ANIM = 0, OUT_ANIM = 1;

		public int getAnimRes(int type) {
			int res = 0;
			if (type == IN_ANIM) {
				switch (this) {
				case QUIT:
					res = R.anim.quit_slid_left;
					break;
				case GOANIM:
					res = R.anim.slid_left;
					break;
				case GOVANIM:
					res = R.anim.v_slid_bottom;
					break;
				case QUITVANIM:
					res = R.anim.v_slid_fade;
					break;

				default:
					break;
				}
			} else {
				switch (this) {
				case QUIT:
					res = R.anim.quit_slid_right;
					break;
				case GOANIM:
					res = R.anim.slid_right;
					break;
				case GOVANIM:
					res = R.anim.v_slid_fade;
					break;
				case QUITVANIM:
					res = R.anim.v_slid_top;
					break;

				default:
					break;
				}
			}
			return res;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public BaseFragment findFragmentByPosition(Class<?> id) {
		synchronized (mLock) {
			// Returns null when no fragment is registered under the class's tag.
			String s = mMaps.size() == 0 ? "" : mMaps.get(id);
			BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentByTag(s);
			return fragment;
		}
	}

	public void addListener(FragmentChangeListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public Map<Class<?>, String> getMaps() {
			// Returns the live map, so changes made by a caller change the adapter's records.
			return mMaps;
	}

	public void clearAllFragment() {
		if (mFragmentTranaction == null) {
			mFragmentTranaction = mFragmentManager.beginTransaction();
		}
		Set<Class<?>> sets = mMaps.keySet();
		for (Class<?> cla : sets) {
			BaseFragment baseFragment = findFragmentByPosition(cla);
			if (baseFragment != null) {
				mFragmentTranaction.remove(baseFragment);
			}
		}
		// Removals are only queued here; the fragments leave the manager when finishUpdate
		// commits.
		mMaps.clear();
	}
}
