package unnamed;

/** Told when the alignment tab's settings change. */
public interface AlignSettingsListener {

    void onAlignSettingsChanged(AlignSettings settings);
}
