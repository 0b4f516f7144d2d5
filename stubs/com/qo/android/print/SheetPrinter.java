package com.qo.android.print;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the printer (a device that cannot be had here). It receives a print job as the
 * editor renders it, one text line per printed row, and keeps the jobs it received.
 */
public final class SheetPrinter {

    /** One received print job. */
    public static final class Job {
        public final String title;
        public final List<String> lines;

        Job(String title, List<String> lines) {
            this.title = title;
            this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
        }
    }

    private static final List<Job> jobs = new ArrayList<>();

    private SheetPrinter() {
    }

    public static synchronized void print(String title, List<String> lines) {
        jobs.add(new Job(title, lines));
    }

    public static synchronized List<Job> getJobs() {
        return new ArrayList<>(jobs);
    }
}
