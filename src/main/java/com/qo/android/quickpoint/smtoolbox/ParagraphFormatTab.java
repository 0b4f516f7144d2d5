/*
 * Builds a paragraph-format tab from a layout chosen by a device flag, holding an alignment grid
 * widget and a justify toggle, and translates between string key pairs (horizontal "l", "ctr", "r"
 * or "just"; vertical "t", "ctr" or "b") and the widget's integer codes 1 to 9, 10, 12 and 13.
 * setAlignment pushes a pair into the widget and enables the tab. Changes made in the widget come
 * back through onNewAlign, which passes a pair to formatListener. The justify toggle rewrites the
 * widget's code and then goes through the same onNewAlign path, so formatListener must be set
 * before the user can touch the tab. Static helpers also decide whether a PowerPoint document is
 * encrypted.
 */
package com.qo.android.quickpoint.smtoolbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.ui.CheckableImageButton;
import com.qo.android.quickcommon.ui.QOAlignWidget;

import java.io.FileNotFoundException;

import org.apache.poi.hslf.record.CurrentUserAtom;
import org.apache.poi.hslf.record.DocumentEncryptionAtom;
import org.apache.poi.hslf.record.PersistPtrHolder;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.UserEditAtom;

import unnamed.AlignListener;
import unnamed.BadDocumentException;
import unnamed.DeviceFlags;
import unnamed.DocumentDirectory;
import unnamed.AlignChangeListener;
import unnamed.PowerPointDocument;

public class ParagraphFormatTab implements AlignChangeListener {
	QOAlignWidget alignWidget;
	CheckableImageButton justifyButton;
	public AlignListener formatListener;
	public View rootView;

	public ParagraphFormatTab() {
	}

	public ParagraphFormatTab(Context context) {
		String layoutName;
		if (DeviceFlags.hasStaticActionBar)
			layoutName = "tab_tablet_paragraph_format";
		else
			layoutName = "tab_sm_paragraph_format";
		// The layout is inflated without a parent, so rootView must be attached by the caller.
		this.rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(layoutName), null);
		this.alignWidget = ((QOAlignWidget) this.rootView.findViewById(ResourceHelper.getViewId("align_tab_view")));
		// Registers this tab to receive the widget's alignment changes through onNewAlign.
		this.alignWidget.listener = this;
		this.justifyButton = ((CheckableImageButton) this.rootView.findViewById(ResourceHelper.getViewId("button_align_justify")));
		this.justifyButton.setOnClickListener(new JustifyClickListener(this));
		// Starts disabled with a cleared grid; the first setAlignment call enables it.
		setEnabledState(false);
	}

	// Follows the last user edit to its persist pointers and reads the record stored for the highest slide id.
	private static DocumentEncryptionAtom findEncryptionAtom(PowerPointDocument document) {
		Object record = null;
		CurrentUserAtom currentUserAtom = document.currentUserAtom;
		long editOffset = currentUserAtom.getCurrentEditOffset();
		long streamLength;
		// A zero edit offset skips the walk, and the method returns null because record is still
		// null.
		if (editOffset != 0L) {
			editOffset = currentUserAtom.getCurrentEditOffset();
			streamLength = document.stream.length;
			// This throws instead of returning null; isEncrypted catches it and treats the
			// document as not encrypted.
			if (editOffset > streamLength)
				throw new BadDocumentException("The CurrentUserAtom claims that the offset of last edit details are past the end of the file");
			try {
				record = Record.buildRecordAtOffset(document.stream, (int) currentUserAtom.getCurrentEditOffset());
			} catch (ArrayIndexOutOfBoundsException ignored) {
			}
			// A record that could not be built because of an out-of-range offset ends here as
			// null.
			if (record == null)
				return null;
			if (!(record instanceof UserEditAtom))
				return null;
			UserEditAtom userEditAtom = (UserEditAtom) record;
			Record persistRecord = Record.buildRecordAtOffset(document.stream, userEditAtom.getPersistPointersOffset());
			if (!(persistRecord instanceof PersistPtrHolder))
				return null;
			PersistPtrHolder persistPtrHolder = (PersistPtrHolder) persistRecord;
			int[] knownSlideIds = persistPtrHolder.getKnownSlideIDs();
			// An empty id list leaves the -1 start value, which ends the search with null.
			int maxSlideId = -1;
			for (int i = 0; i < knownSlideIds.length; i++)
				if (knownSlideIds[i] > maxSlideId)
					maxSlideId = knownSlideIds[i];
			if (maxSlideId == -1)
				return null;
			// The persist table maps the slide id to the stream offset where its record starts.
			int slideOffset = persistPtrHolder.getSlideLocationsLookup().get(new Integer(maxSlideId)).intValue();
			Record regularRecordContent = Record.buildRecordAtOffset(document.stream, slideOffset);
			if ((regularRecordContent instanceof DocumentEncryptionAtom))
				record = regularRecordContent;
			else
				return null;
		}
		return (DocumentEncryptionAtom) record;
	}

	public static boolean isEncrypted(PowerPointDocument document) {
		DocumentDirectory directory = document.getDirectory();
		boolean encrypted = false;
		try {
			// A missing entry raises FileNotFoundException, so reaching the next line means the
			// entry exists.
			directory.getRoot().getEntry("EncryptedSummary");
			encrypted = true;
		} catch (FileNotFoundException e) {
			try {
				// Any failure in the atom walk, including a malformed offset, is swallowed and the
				// result stays false.
				if (findEncryptionAtom(document) != null)
					return true;
			} catch (Exception ignored) {
			}
		}
		return encrypted;
	}

	public final void setAlignment(String horizontal, String vertical) {
		// Enabling first keeps a disabled tab from ignoring the new code.
		setEnabledState(true);
		String verticalKey = vertical;
		// A null vertical key means top and a null horizontal key means right, so (null, null)
		// becomes ("r", "t") and then code 7.
		if (vertical == null)
			verticalKey = "t";
		String horizontalKey = horizontal;
		if (horizontal == null)
			horizontalKey = "r";
		// A pair that matches no branch keeps code 3; for example ("ctr", "b") gives 6.
		int alignment = 3;
		if ("l".equals(horizontalKey) && "t".equals(verticalKey))
			alignment = 1;
		else if ("l".equals(horizontalKey) && "ctr".equals(verticalKey))
			alignment = 2;
		else if (("l".equals(horizontalKey)) && ("b".equals(verticalKey)))
			alignment = 3;
		else if (("ctr".equals(horizontalKey)) && ("t".equals(verticalKey)))
			alignment = 4;
		else if (("ctr".equals(horizontalKey)) && ("ctr".equals(verticalKey)))
			alignment = 5;
		else if (("ctr".equals(horizontalKey)) && ("b".equals(verticalKey)))
			alignment = 6;
		else if (("r".equals(horizontalKey)) && ("t".equals(verticalKey)))
			alignment = 7;
		else if (("r".equals(horizontalKey)) && ("ctr".equals(verticalKey)))
			alignment = 8;
		else if (("r".equals(horizontalKey)) && ("b".equals(verticalKey)))
			alignment = 9;
		else if (("just".equals(horizontalKey)) && ("b".equals(verticalKey)))
			alignment = 12;
		else if (("just".equals(horizontalKey)) && ("t".equals(verticalKey)))
			alignment = 10;
		else if (("just".equals(horizontalKey)) && ("ctr".equals(verticalKey)))
			alignment = 13;
		this.alignWidget.setAlignment(alignment);
		// The toggle copies the widget's checked flag after the code is set, so it stays in step
		// with the grid.
		this.justifyButton.setChecked(this.alignWidget.checked);
	}

	public final void setEnabledState(boolean enabled) {
		// The method acts only when the state changes; disabling also sets the grid code to 0 and
		// resets the toggle.
		if (this.alignWidget.isEnabled() != enabled) {
			if (!enabled) {
				this.alignWidget.setAlignment(0);
				this.justifyButton.reset();
			}
			this.alignWidget.setEnabled(enabled);
			this.justifyButton.setEnabled(enabled);
		}
	}

	// Maps an alignment code to its horizontal and vertical alignment keys.
	@Override
	public final void onNewAlign(int alignment) {
		String horizontal;
		String vertical;
		if (alignment == 1) {
			horizontal = "l";
			vertical = "t";
		} else if (alignment == 2) {
			horizontal = "l";
			vertical = "ctr";
		} else if (alignment == 3) {
			horizontal = "l";
			vertical = "b";
		} else if (alignment == 4) {
			horizontal = "ctr";
			vertical = "t";
		} else if (alignment == 5) {
			horizontal = "ctr";
			vertical = "ctr";
		} else if (alignment == 6) {
			horizontal = "ctr";
			vertical = "b";
		} else if (alignment == 7) {
			horizontal = "r";
			vertical = "t";
		} else if (alignment == 8) {
			horizontal = "r";
			vertical = "ctr";
		} else if (alignment == 9) {
			horizontal = "r";
			vertical = "b";
		} else if (alignment == 13) {
			horizontal = "just";
			vertical = "ctr";
		} else if (alignment == 12) {
			horizontal = "just";
			vertical = "b";
		} else if (alignment == 10) {
			horizontal = "just";
			vertical = "t";
		} else {
			horizontal = "ctr";
			vertical = "ctr";
		}
		formatListener.setAlignment(horizontal, vertical);
	}

	static class JustifyClickListener implements View.OnClickListener {
		private ParagraphFormatTab tab;

		JustifyClickListener(ParagraphFormatTab tab) {
			this.tab = tab;
		}

		@Override
		public void onClick(View view) {
			QOAlignWidget alignWidget = this.tab.alignWidget;
			// The toggle state is copied into the widget before remapping, so the widget's flag
			// matches the button.
			alignWidget.checked = this.tab.justifyButton.isChecked();
			if (alignWidget.checked) {
				// Turning justify on keeps only the vertical row: top codes 1, 4 and 7 become 10,
				// middle codes 2, 5 and 8 become 13, and bottom codes 3, 6 and 9 become 12.
				switch (alignWidget.alignment) {
				case 1:
				case 4:
				case 7:
					alignWidget.setAlignment(10);
					break;
				case 2:
				case 5:
				case 8:
					alignWidget.setAlignment(13);
					break;
				case 3:
				case 6:
				case 9:
					alignWidget.setAlignment(12);
					break;
				default:
					break;
				}
			} else {
				// Turning justify off moves a justify code into the center column: 10 becomes 4,
				// 13 becomes 5 and 12 becomes 6.
				switch (alignWidget.alignment) {
				case 10:
					alignWidget.setAlignment(4);
					break;
				case 13:
					alignWidget.setAlignment(5);
					break;
				case 12:
					alignWidget.setAlignment(6);
					break;
				default:
					break;
				}
			}
			alignWidget.postInvalidate();
			// Reports the final code. For example, code 8 with justify on becomes 13 and is sent
			// as ("just", "ctr").
			this.tab.onNewAlign(this.tab.alignWidget.alignment);
		}
	}
}
