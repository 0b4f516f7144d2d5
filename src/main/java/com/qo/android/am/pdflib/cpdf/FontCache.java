/*
 * Holds BaseFont instances in insertion order and finds them by linear search, returning the first
 * match or null. add does not check for duplicates. One lookup matches a FontObj by its hashCode
 * field. The other matches size, colour and name exactly, and for CID fonts also the ext text.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.render.FontObj;

import java.util.ArrayList;
import java.util.Iterator;

class FontCache
{
    protected ArrayList cache = new ArrayList();

    FontCache()
    {
    }

/*---------------------------------------------------------------------------*/

    void add(BaseFont font)
    {
        cache.add(font);
    }

/*---------------------------------------------------------------------------*/

    BaseFont find(FontObj fontObj)
    {
        Iterator it = cache.iterator();
        while(it.hasNext())
        {
            BaseFont font = (BaseFont) it.next();
            if(font.fontObj.hashCode == fontObj.hashCode)
            {
                return font;
            }
        }
        return null;
    }

/*---------------------------------------------------------------------------*/

    BaseFont find(String name, float fontSize, int color, String ext)
    {
        Iterator it = cache.iterator();
        while(it.hasNext())
        {
            BaseFont font = (BaseFont) it.next();
            FontObj obj = font.getFontObj();
            // Size and colour must be exactly equal, with float equality, before the name is
            // compared.
            if(font.getSize() != fontSize) 
                continue;
            if(obj.color != color) 
                continue;
            // Either the base font name or the short resource name may match.
            if(name.equals(font.getBaseFontName()) || name.equals(font.getRsrcName()))
            {
                // Non-CID fonts match on name alone. For CID fonts, ext must appear inside the
                // resource name.
                if(!obj.gfxFont.isCIDFont() || font.getRsrcName().contains(ext))
                {
                    return font;
                }
            }
        }
        return null;
    }
}
