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

/**
 * Alignment codes: 1-9 pair "l", "ctr" or "r" with "t", "ctr" or "b" in that order; 10, 13 and 12
 * are "just" with "t", "ctr" and "b".
 */
public class ParagraphFormatTab implements AlignChangeListener {
	QOAlignWidget alignWidget;
	CheckableImageButton justifyButton;
	public AlignListener formatListener;
	public View rootView;

	public ParagraphFormatTab() {
	}

	public ParagraphFormatTab(Context paramContext) {
		String str;
		if (DeviceFlags.hasStaticActionBar)
			str = "tab_tablet_paragraph_format";
		else
			str = "tab_sm_paragraph_format";
		this.rootView = LayoutInflater.from(paramContext).inflate(ResourceHelper.getLayoutId(str), null);
		this.alignWidget = ((QOAlignWidget) this.rootView.findViewById(ResourceHelper.getViewId("align_tab_view")));
		this.alignWidget.listener = this;
		this.justifyButton = ((CheckableImageButton) this.rootView.findViewById(ResourceHelper.getViewId("button_align_justify")));
		this.justifyButton.setOnClickListener(new JustifyClickListener(this));
		setEnabledState(false);
	}

	// Follows the last user edit to its persist pointers and reads the record stored for the highest slide id.
	private static DocumentEncryptionAtom findEncryptionAtom(PowerPointDocument paramPowerPointDocument) {
		Object localObject = null;
		CurrentUserAtom localCurrentUserAtom = paramPowerPointDocument.currentUserAtom;
		long l1 = localCurrentUserAtom.getCurrentEditOffset();
		long l2 = 0L;
		if (l1 != l2) {
			l1 = localCurrentUserAtom.getCurrentEditOffset();
			l2 = paramPowerPointDocument.stream.length;
			// The offset must not pass the stream size; the int cast below relies on this bound.
			if (l1 > l2)
				throw new BadDocumentException("The CurrentUserAtom claims that the offset of last edit details are past the end of the file");
			try {
				// A record read past the end of the array is treated like a missing record.
				localObject = Record.buildRecordAtOffset(paramPowerPointDocument.stream, (int) localCurrentUserAtom.getCurrentEditOffset());
			} catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException) {
			}
			if (localObject == null)
				return null;
			if (!(localObject instanceof UserEditAtom))
				return null;
			UserEditAtom localUserEditAtom = (UserEditAtom) localObject;
			Record localRecord = Record.buildRecordAtOffset(paramPowerPointDocument.stream, localUserEditAtom.getPersistPointersOffset());
			if (!(localRecord instanceof PersistPtrHolder))
				return null;
			PersistPtrHolder persistPtrHolder = (PersistPtrHolder) localRecord;
			int[] arrayOfInt = persistPtrHolder.getKnownSlideIDs();
			// -1 marks "no ids seen", so an empty id list returns null below.
			int slideIDs = -1;
			for (int k = 0; k < arrayOfInt.length; k++)
				if (arrayOfInt[k] > slideIDs)
					slideIDs = arrayOfInt[k];
			if (slideIDs == -1)
				return null;
			int slideLocationsLookup = ((Integer) persistPtrHolder.getSlideLocationsLookup().get(new Integer(slideIDs))).intValue();
			Record regularRecordContent = Record.buildRecordAtOffset(paramPowerPointDocument.stream, slideLocationsLookup);
			if ((regularRecordContent instanceof DocumentEncryptionAtom))
				localObject = (DocumentEncryptionAtom) regularRecordContent;
			else
				return null;
		}
		return (DocumentEncryptionAtom) localObject;
	}

	/**
	 * The EncryptedSummary entry alone settles it; only when it is absent are the edit records
	 * walked, and any exception there counts as not encrypted.
	 */
	public static boolean isEncrypted(PowerPointDocument paramPowerPointDocument) {
		DocumentDirectory localDocumentDirectory = paramPowerPointDocument.getDirectory();
		boolean b = false;
		try {
			localDocumentDirectory.getRoot().getEntry("EncryptedSummary");
			b = true;
		} catch (FileNotFoundException localFileNotFoundException) {
			try {
				if (findEncryptionAtom(paramPowerPointDocument) != null)
					return true;
			} catch (Exception localException) {
			}
		}
		return b;
	}

	public final void setAlignment(String paramString1, String paramString2) {
		// Receiving an alignment re-enables the widgets that disabling had cleared.
		setEnabledState(true);
		String str1 = paramString2;
		// A null vertical key defaults to "t" and a null horizontal key to "r", so two nulls give
		// code 7.
		if (paramString2 == null)
			str1 = "t";
		String str2 = paramString1;
		if (paramString1 == null)
			str2 = "r";
		// Pairs not listed below fall back to code 3.
		int i = 3;
		if ("l".equals(str2) && "t".equals(str1))
			i = 1;
		else if ("l".equals(str2) && "ctr".equals(str1))
			i = 2;
		else if (("l".equals(str2)) && ("b".equals(str1)))
			i = 3;
		else if (("ctr".equals(str2)) && ("t".equals(str1)))
			i = 4;
		else if (("ctr".equals(str2)) && ("ctr".equals(str1)))
			i = 5;
		else if (("ctr".equals(str2)) && ("b".equals(str1)))
			i = 6;
		else if (("r".equals(str2)) && ("t".equals(str1)))
			i = 7;
		else if (("r".equals(str2)) && ("ctr".equals(str1)))
			i = 8;
		else if (("r".equals(str2)) && ("b".equals(str1)))
			i = 9;
		else if (("just".equals(str2)) && ("b".equals(str1)))
			i = 12;
		else if (("just".equals(str2)) && ("t".equals(str1)))
			i = 10;
		else if (("just".equals(str2)) && ("ctr".equals(str1)))
			i = 13;
		this.alignWidget.setAlignment(i);
		this.justifyButton.setChecked(this.alignWidget.checked);
	}

	public final void setEnabledState(boolean paramBoolean) {
		// Acts only on a real change; disabling also clears the alignment to 0 and resets the
		// justify button.
		if (this.alignWidget.isEnabled() != paramBoolean) {
			if (!paramBoolean) {
				this.alignWidget.setAlignment(0);
				this.justifyButton.reset();
			}
			this.alignWidget.setEnabled(paramBoolean);
			this.justifyButton.setEnabled(paramBoolean);
		}
	}

	// Maps an alignment code to its horizontal and vertical alignment keys.
	@Override
	public final void onNewAlign(int paramInt) {
		String str1;
		String str2;
		if (paramInt == 1) {
			str1 = "l";
			str2 = "t";
		} else if (paramInt == 2) {
			str1 = "l";
			str2 = "ctr";
		} else if (paramInt == 3) {
			str1 = "l";
			str2 = "b";
		} else if (paramInt == 4) {
			str1 = "ctr";
			str2 = "t";
		} else if (paramInt == 5) {
			str1 = "ctr";
			str2 = "ctr";
		} else if (paramInt == 6) {
			str1 = "ctr";
			str2 = "b";
		} else if (paramInt == 7) {
			str1 = "r";
			str2 = "t";
		} else if (paramInt == 8) {
			str1 = "r";
			str2 = "ctr";
		} else if (paramInt == 9) {
			str1 = "r";
			str2 = "b";
		} else if (paramInt == 13) {
			str1 = "just";
			str2 = "ctr";
		} else if (paramInt == 12) {
			str1 = "just";
			str2 = "b";
		} else if (paramInt == 10) {
			str1 = "just";
			str2 = "t";
		} else {
			str1 = "ctr";
			str2 = "ctr";
		}
		formatListener.setAlignment(str1, str2);
	}

	static class JustifyClickListener implements View.OnClickListener {
		private ParagraphFormatTab tab;

		JustifyClickListener(ParagraphFormatTab tab) {
			this.tab = tab;
		}

		@Override
		public void onClick(View view) {
			QOAlignWidget alignWidget = this.tab.alignWidget;
			alignWidget.checked = this.tab.justifyButton.isChecked();
			if (alignWidget.checked) {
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
				// Unchecking returns a justified code to the "ctr" column of the same row, e.g. 13
				// becomes 5.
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
			// Reports the new code so the listener gets matching alignment keys.
			this.tab.onNewAlign(this.tab.alignWidget.alignment);
		}
	}
}
