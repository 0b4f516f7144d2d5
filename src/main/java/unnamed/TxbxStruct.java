package unnamed;

/**
 * The text-box record of the binary .doc format.
 */
public class TxbxStruct {

    public int cTxbx;
    public int cTxbxEdit;
    public int itxbxsDest;
    public int shapeId;
    public int txidUndo;
    public short fReusable;
}
