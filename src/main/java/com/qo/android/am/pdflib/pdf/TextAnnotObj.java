/*
 * Sticky-note annotation that reads and writes the /Name icon and /Open flag and draws its icon as
 * a closed outline built from twenty fixed user-space points. createRenderObjs converts those
 * points to device space, moves the outline to the target rectangle, and wraps one shared path in
 * two PathObjs that differ in type and color. The AnnotObjManager must be set first, because the
 * renderer is obtained through it.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.render.GeneralPath;
import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.RenderObj;
import com.qo.android.am.pdflib.render.XYPoint;
import com.qo.android.am.pdflib.render.XYRect;

import java.util.Vector;

/**
 * Text (or sticky-note text) annotation.
 */
class TextAnnotObj extends MarkupAnnotObj {
	protected String iconName; // "Comment", "Key", "Note", "Help", "NewParagraph", "Paragraph","Insert"
	protected boolean open; // initial "open" state of annotation

	protected TextAnnotObj(int typeXX, String nameXX, String labelXX, Vector rectsXX, int pageNumXX,
			String authorXX, int opacXX) {
		super(typeXX, nameXX, labelXX, rectsXX, pageNumXX, authorXX, opacXX);
		// Annotations created in code start with the Comment icon and closed.
		iconName = "Comment";
	}

	protected TextAnnotObj(PDFDict annotDict, PDFRef annotRef, int pageNumX) {
		super(annotDict, annotRef, pageNumX);

		// Get the name of the icon for the annotation ("/Comment", "/Key", "/Note", "/Help", "/NewParagraph","/Paragraph", "/Insert")
		Object nameObj = annotDict.lookup("/Name");
		if (nameObj instanceof PDFString) {
			iconName = ((PDFString) nameObj).getString();
		}

		// Get the initial "open" state of the annotation
		Object openObj = annotDict.lookup("/Open");
		// /Open is used only when lookup returns a Java String; otherwise open stays false.
		if (openObj instanceof String) {
			String s = (String) openObj;
			open = s.equals("true");
		}
	}

	private GeneralPath createGeneralPath(int x, int y, float lineWidth) {
		GeneralPath gp = new GeneralPath();
		CpdfRender renderer = annotObjManager.getPdfRender();
		// Each fixed point is converted from user to device space for this annotation's page
		// before any shifting.
		XYPoint[] pt={
				renderer.cvtUserToDev(1962,752,pageNum)
				,renderer.cvtUserToDev(1962,572,pageNum)
				,renderer.cvtUserToDev(1812,426,pageNum)
				,renderer.cvtUserToDev(1628,426,pageNum)
				,renderer.cvtUserToDev(907,425,pageNum)
				,renderer.cvtUserToDev(492,32,pageNum)
				,renderer.cvtUserToDev(603,426,pageNum)
				,renderer.cvtUserToDev(370,426,pageNum)
				,renderer.cvtUserToDev(186,426,pageNum)
				,renderer.cvtUserToDev(36,572,pageNum)
				,renderer.cvtUserToDev(36,752,pageNum)
				,renderer.cvtUserToDev(36,1437,pageNum)
				,renderer.cvtUserToDev(36,1617,pageNum)
				,renderer.cvtUserToDev(186,1762,pageNum)
				,renderer.cvtUserToDev(370,1762,pageNum)
				,renderer.cvtUserToDev(1628,1762,pageNum)
				,renderer.cvtUserToDev(1812,1762,pageNum)
				,renderer.cvtUserToDev(1962,1617,pageNum)
				,renderer.cvtUserToDev(1962,1437,pageNum)
				,renderer.cvtUserToDev(1962,752,pageNum)
		};
		// After the loop, minY holds the largest y among the twenty converted points.
		int minY = Integer.MIN_VALUE;
		for(int i=0;i<20;i++)
		{
			if(pt[i].y>minY)
			{
				minY=pt[i].y;
			}
		}
		// The point with the largest y lands exactly on y, while every x is offset by the full x;
		// for example, a largest y of 300 with y 120 gives dY 180, which is subtracted from every
		// y.
		int dY = minY - y;
		for(int i=0;i<20;i++)
		{
			pt[i].x+=x;
			pt[i].y-=dY;
		}

		// Segments follow the point order: each curve uses three points (two control points and an
		// end point), each line uses one, and closePath joins back to pt[0].
		gp.moveTo(pt[0].x,pt[0].y);
		gp.curveTo(pt[1].x,pt[1].y,pt[2].x,pt[2].y,pt[3].x,pt[3].y);
		gp.lineTo(pt[4].x,pt[4].y);
		gp.lineTo(pt[5].x,pt[5].y);
		gp.lineTo(pt[6].x,pt[6].y);
		gp.lineTo(pt[7].x,pt[7].y);
		gp.curveTo(pt[8].x,pt[8].y,pt[9].x,pt[9].y,pt[10].x,pt[10].y);
		gp.lineTo(pt[11].x,pt[11].y);
		gp.curveTo(pt[12].x,pt[12].y,pt[13].x,pt[13].y,pt[14].x,pt[14].y);
		gp.lineTo(pt[15].x,pt[15].y);
		gp.curveTo(pt[16].x,pt[16].y,pt[17].x,pt[17].y,pt[18].x,pt[18].y);
		gp.lineTo(pt[19].x,pt[19].y);
		gp.closePath();
		gp.finalize(lineWidth);
		return gp;
	}

	public RenderObj[] createRenderObjs(XYRect rect) {
		// 3 * 2 / 10 gives a fixed stroke width of 0.6.
		float lineWidth = ((float) 3) * 2.0f / 10.0f;
		GeneralPath gp = createGeneralPath(rect.x, rect.y, lineWidth);
		PathObj[] pathObjs = new PathObj[2];
		// Both PathObjs share gp.path. The first uses the annotation color with type 1, and the
		// second uses fixed gray 0xFF444444 with type 2.
		gp.setType(1);
		pathObjs[0] = new PathObj(rect, color.intValue(), lineWidth, gp.path, gp.getType(), gp.getNumSegments(), null, null, null);
		gp.setType(2);
		pathObjs[1] = new PathObj(rect, 0xFF444444, lineWidth, gp.path, gp.getType(), gp.getNumSegments(), null, null, null);
		// Both PathObjs get the same fill opacity, taken from the stored percent: 40 gives 0.4.
		if (opacity != DEFAULT_OPACITY) {
			pathObjs[0].setFillOpacity(((double) opacity) / 100.0);
			pathObjs[1].setFillOpacity(((double) opacity) / 100.0);
		}
		return pathObjs;
	}

	public String getSubtype() {
		return "Text";
	}

	public boolean isSupported() {
		return true;
	}

	protected void writeSubtypeEntries(StringBuffer buf) {
		writeMarkupEntries(buf);

		// /Name
		if (iconName != null && iconName.length() > 0) {
			// The icon name is written as a parenthesized string, the PDFString form the parser
			// reads back.
			buf.append("/Name(");
			buf.append(iconName);
			buf.append(')');
		}

		// /Open
		if (open) {
			buf.append("/Open true");
		}
	}
}
