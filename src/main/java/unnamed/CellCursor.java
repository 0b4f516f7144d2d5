/*
 * An immutable value type that locates a cursor by item, row, cell and position, with equality
 * over all four indices and a readable string form.
 */
package unnamed;

final class CellCursor 
{
	public final int rowIdx;
	public final int cellIdx;
	public final int cursorPos;
	
	public final int itemIdx;
	
	CellCursor(
		int itemIdx,
		int rowIdx, int cellIdx, 
		int cursorPos)
	{
		this.rowIdx = rowIdx; 
		this.cellIdx = cellIdx; 
		this.cursorPos = cursorPos; 
		this.itemIdx = itemIdx; 
	}

    @Override
    public final boolean equals(Object o)
    {
    	boolean result=true;
    	// Starts from true so the same reference matches at once, and fields are compared only for
    	// another object of exactly this class.
    	if( this!=o )
        {
        	if( null==o || getClass()!=o.getClass() )  
        		result=false; 
			else
            {
                CellCursor other = (CellCursor) o;
                if(rowIdx!=other.rowIdx)
                	result=false;
                else if( cellIdx!=other.cellIdx )
                	result=false;
                else if( cursorPos!=other.cursorPos )
                	result=false;
                else if( itemIdx!=other.itemIdx )
                	result=false;
            }
        }
    	return result;
    }

    @Override
    public final int hashCode()
    {
         // rowIdx is left out, so equal cursors still hash alike; for example, itemIdx 1, cellIdx
         // 2, cursorPos 3 gives (1*31+2)*31+3 = 1026.
         return
        		 (( itemIdx     *31)
        		 +  cellIdx   	)*31
        		 + cursorPos   ;
    }
    
    @Override
    public final String toString()
    {
    	return "itemIdx: " + itemIdx + ", rowIdx: " + rowIdx + ", cellIdx: " + cellIdx + ", cursorPos: " + cursorPos;
    }
}
