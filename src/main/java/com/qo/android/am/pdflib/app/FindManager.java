/*
 * Steps through text matches in a RenderView one hit at a time. findNext and findPrev ask the page
 * renderer for hit rectangles on the current page and move hitIndex through them. When a page has
 * no hits or its hits run out, switchPages marks the page reviewed and moves to the neighbouring
 * page, wrapping at the ends, while a progress dialog shows; getFindDir lets callers continue in
 * the same direction. Once every page has been reviewed, a toast reports the result and the search
 * resets. pause, resume and stop keep these fields consistent around interruptions.
 */
package com.qo.android.am.pdflib.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.qo.android.am.pdflib.blocker.PageRect;
import com.qo.android.base.ResourceHelper;

import java.util.Vector;

public class FindManager {
	public static final int FIND_NONE = 0;
	public static final int FIND_NEXT = 1;
	public static final int FIND_PREV = 2;

	RenderView rv;
	ProgressDialog progress;

	/**
	 * Package-visible flag. When it is set, the next find call stops the search instead of
	 * running.
	 */
	boolean cancelled;
	private boolean paused;

	private boolean findMode;
	private String curText;
	/**
	 * Raw Vector of PageRect for curPageNum, or null. hitIndex -1 means the current page has not
	 * been searched yet.
	 */
	private Vector hitRects;

	private boolean matchCase;
	private boolean matchWord;

	private int hitIndex;
	private int curPageNum;
	private Handler handler;

	private int findDir = FIND_NONE;
	private int startPageNum;
	private boolean[] pagesReviewed;
	private int totalHits;

	public FindManager(RenderView rv) {
		this.rv = rv;
		clearHits();
	}

	private void clearHits() {
		hitIndex = -1;
		hitRects = null;
	}

	private boolean preFind(String text) {
		boolean ok = false;

		if (cancelled) {
			stop();
		} else {
			// Hits kept by pause are dropped here, so resume must run before the next find if they
			// are to be kept.
			if (paused) {
				clearHits();
				paused = false;
			}

			findMode = true;

			// A new search starts only when the text changes while ignoring case. A case-only
			// change keeps the page tracking, and curText is null after a completed or stopped
			// search.
			if (curText == null || !curText.equalsIgnoreCase(text)) {
				hitIndex = -1;
				startPageNum = rv.getPageNum();
				// One flag per page, indexed by page number minus one.
				pagesReviewed = new boolean[rv.getNumPages()];
				totalHits = 0;
			}

			ok = true;
		}

		return ok;
	}

	private void showProgress(String filename, final boolean show) {
		if (show) {
			if (handler == null) {
				// Dismissal goes through this handler as a message instead of being done directly.
				// The handler is dropped after use, and showing progress again creates a new one.
				handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
					}
				};
			}

			if (progress == null) {
				Context ctx = rv.getContext();
				progress = ProgressDialog.show(ctx, null, Utils.replace(ctx, "cer_finding", "%1", filename), true, true, new DialogInterface.OnCancelListener() { //$NON-NLS-1$ //$NON-NLS-2$

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog returns to the page where the search
								// began, then clears all search state.
								rv.gotoPage(startPageNum, null, false, false, true);
								stop();
							}
						});
			}
		} else {
			if (handler != null) {
				handler.sendEmptyMessage(0);
				handler = null;
			}
		}
	}

	private void switchPages(String text, int findDir) {
		this.findDir = findDir;

		int pageNum = rv.getPageNum();
		// The page just finished counts as reviewed before the test for whether every page is
		// done.
		pagesReviewed[pageNum - 1] = true;

		boolean done = true;

		for (int n = pagesReviewed.length - 1; n >= 0; --n) {
			if (!pagesReviewed[n]) {
				done = false;
				break;
			}
		}

		if (done) {
			int textId = totalHits == 0 ? ResourceHelper.getStringId("cer_find_no_matches") : ResourceHelper.getStringId("cer_find_complete"); //$NON-NLS-1$ //$NON-NLS-2$
			Toast toast = Toast.makeText(rv.getContext(), textId, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			clearHits();
			curText = null;

			showProgress(null, false);
			rv.gotoPage(pageNum, null, false, false, true);
		} else {
			int numPages = rv.getNumPages();

			// Wraps around the document. With 5 pages, next from page 5 goes to page 1, and
			// previous from page 1 goes to page 5.
			if (this.findDir == FIND_NEXT) {
				if (pageNum < numPages) {
					pageNum += 1;
				} else {
					pageNum = 1;
				}
			} else {
				if (pageNum > 1) {
					pageNum -= 1;
				} else {
					pageNum = numPages;
				}
			}

			clearHits();
			rv.gotoPage(pageNum, null, true, true, false);
			showProgress(text, true);
		}
	}

	public int calcHitRects(String text) {
		// Null or empty text returns 0 and leaves hitRects and curText as they were.
		if (text != null && text.length() > 0) {
			RenderState rs = rv.getRenderState();
			curText = text;
			curPageNum = rs.pageNum;

			hitRects = rs.pdfRender.makeSearchRects(text, matchCase, matchWord, rs.readMode, rs.pageNum);

			if (hitRects != null) {
				return hitRects.size();
			}
		}

		return 0;
	}

	public void findNext(String text) {
		if (preFind(text)) {
			if (hitIndex == -1) {
				int numHits = calcHitRects(text);

				if (numHits > 0) {
					hitIndex = 0;
					// Hits are added to the total only when a page is first searched, so totalHits
					// decides between the no-matches and complete messages.
					totalHits += numHits;
					rv.ensureVisible(getHitRect(hitIndex), true);
					showProgress(null, false);
				} else {
					switchPages(text, FIND_NEXT);
				}
			} else {
				if (hitIndex < hitRects.size() - 1) {
					hitIndex += 1;
					rv.ensureVisible(getHitRect(hitIndex), true);
				} else {
					switchPages(text, FIND_NEXT);
				}
			}
		}
	}

	public void findPrev(String text) {
		if (preFind(text)) {
			if (hitIndex == -1) {
				int numHits = calcHitRects(text);

				if (numHits > 0) {
					// Searching backwards starts at the last hit on the new page.
					hitIndex = numHits - 1;
					totalHits += numHits;
					rv.ensureVisible(getHitRect(hitIndex), true);
					showProgress(null, false);
				} else {
					switchPages(text, FIND_PREV);
				}
			} else {
				if (hitIndex > 0) {
					hitIndex -= 1;
					rv.ensureVisible(getHitRect(hitIndex), true);
				} else {
					switchPages(text, FIND_PREV);
				}
			}
		}
	}

	public int getCurPageNum() {
		return curPageNum;
	}

	public String getCurText() {
		return curText;
	}

	public int getFindDir() {
		return findDir;
	}

	public int getHitIndex() {
		return hitIndex;
	}

	public PageRect getHitRect(int index) {
		if (index >= 0 && index < hitRects.size()) {
			return (PageRect) hitRects.elementAt(index);
		}

		return null;
	}

	public int getNumHits() {
		if (hitRects != null) {
			return hitRects.size();
		}

		return 0;
	}

	public boolean inFindMode() {
		return findMode;
	}

	public boolean isFinding() {
		return (progress != null);
	}

	public boolean isPaused() {
		return paused;
	}

	public void pause() {
		showProgress(null, false);
		findMode = false;
		cancelled = false;
		paused = true;
	}

	public void resume() {
		boolean ok = false;

		// Hits survive a pause only if the page still yields the same number of rectangles and the
		// saved index is still in range. Otherwise everything is stopped.
		if (curText != null && curText.length() > 0 && hitRects != null && hitIndex >= 0) {
			int numRects = hitRects.size();
			int numHits = calcHitRects(curText);

			if (numRects == numHits && hitIndex < numHits) {
				findMode = true;
				paused = false;
				ok = true;
			}
		}

		if (!ok) {
			stop();
		}
	}

	public void stop() {
		showProgress(null, false);
		curText = null;
		findMode = false;
		cancelled = false;
		paused = false;
		clearHits();
	}

}
