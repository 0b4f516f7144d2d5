// Stand-in for the HP print service connector (a printing app outside this one): a connection
// takes the printable document and queues a copy of it as a print job in a folder of this machine.
package com.qo.android.hpnemea;

import com.qo.android.printing.IPrintable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PrintServiceConnector
{
    private static final List<File> jobs = new ArrayList<File>();

    public static void createConnection(IPrintable printable) throws IOException
    {
        File dir = new File(System.getProperty("java.io.tmpdir"), "print-jobs");
        dir.mkdirs();
        File job = new File(dir, System.nanoTime() + "-" + printable.getDocumentName());
        InputStream in = printable.openDocument();
        try
        {
            Files.copy(in, job.toPath());
        }
        finally
        {
            in.close();
        }
        jobs.add(job);
    }

    public static List<File> getJobs()
    {
        return jobs;
    }
}
