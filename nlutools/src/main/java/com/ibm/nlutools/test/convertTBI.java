/*
 * Converts a classer TBI file and a parser TBI file into one XML sentence list. main checks the
 * arguments and the input files, then convertFile reads both files in step, parses matching lines
 * into trees, takes a two-word context from the classer line, and writes one sentence element per
 * record. Records that fail to parse or have no context are reported on standard error and
 * skipped.
 */
package com.ibm.nlutools.test;

import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class convertTBI
{
   public static void main(String[] args) throws Exception
   {
      try
      {
         // A failed driver load is only reported, and execution continues to the argument checks.
         Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
      }
      catch (Throwable t)
      {
         System.err.println("Couldn't open DB2 classes. Please make sure the DB2 JAR is in your CLASSPATH.");
         System.err.println( "  By default it is located in:\n\n  C:\\Program Files\\IBM\\SQLLIB\\java\\db2java.zip.");
      }

      // Exactly three arguments are required, in this order: classer file, parser file, output
      // path. Only the two input files are checked for existence.
      if (args.length != 3)
      {
         usage();
         return;
      }

      File classerFlatFile = new File(args[0]);
      if (!classerFlatFile.exists())
      {
         System.err.println("Fatal Error: File " + args[0] + " does not exist.");
         return;
      }

      File parserFlatFile = new File(args[1]);
      if (!parserFlatFile.exists())
      {
         System.err.println("Fatal Error: File " + args[1] + " does not exist.");
         return;
      }

      System.out.println("Starting Conversion...");
      convertFile(args[0], args[1], args[2]);
      System.out.println("");
      System.out.println("Conversion Complete.");
   }

   private static void convertFile(String inputClasserFile, String inputParserFile, String outputFile) throws FileNotFoundException, IOException
   {
      String classerLine, parserLine;
      String classer2ndLine, parser2ndLine;
      String context, context1, context2;
      int colon, colon2, space, space2, underscore, underscore2;
      int concIndex;
      FileReader classerFR = new FileReader(inputClasserFile);
      FileReader parserFR = new FileReader(inputParserFile);
      BufferedReader classerBR = new BufferedReader(classerFR);
      BufferedReader parserBR = new BufferedReader(parserFR);
      FileOutputStream outputFOS = new FileOutputStream(outputFile);
      OutputStreamWriter outputHW = new OutputStreamWriter(outputFOS);
      outputHW.write("<?xml version=\"1.0\"?>\r\n");
      outputHW.write("<nludata>\r\n");
      outputHW.write("<sentencelist type=\"tbi\">\r\n");

      // sentenceNum is the 1-based record number printed in error messages, and it still advances
      // when a record is skipped.
      int sentenceNum = 1;
      int errorCount = 0;

      classerLine = classerBR.readLine();
      parserLine = parserBR.readLine();

      while (null != classerLine &&
             null != parserLine &&
             null != (classer2ndLine = classerBR.readLine()) &&
             null != (parser2ndLine = parserBR.readLine()))
      {
         Tree parserTree = null;
         Tree classerTree = null;

         // Asume both files index the same
         try
         {
            classerTree = TreeUtil.parseDirtyClasserTBI(classerLine);
            parserTree = TreeUtil.parseDirtyTBI(parserLine);
         }
         catch (Exception e)
         {
            System.err.println("EXCEPTION: invalid sentence - " + sentenceNum);
            errorCount++;
            sentenceNum++;
            classerLine = classerBR.readLine();
            parserLine = parserBR.readLine();
            continue;
         }

         // Build the 2 term context from the first 2 words of the sentence.
         // String extractions look for the first part of the word until the concordantion
         // marker "_" or until there is a space.

         colon = classerLine.indexOf(":");
         if (colon < 0)
         {
            System.err.println("ERROR: no context(1st context word)...skipping sentence #" + sentenceNum);
            errorCount++;
            sentenceNum++;
            classerLine = classerBR.readLine();
            parserLine = parserBR.readLine();
            continue;
         }

         underscore = classerLine.indexOf("_", colon);
         space = classerLine.indexOf(" ", colon);
         concIndex = -1;
         // The word ends at whichever comes first, the next underscore or the next space. For
         // example, in ":book_N the" the underscore at offset 5 comes before the space at 7, so
         // the underscore is the end.
         if ((underscore != -1) && (underscore <= space))
            concIndex = underscore;
         else
            concIndex = space;
         // The substring starts at the colon itself, so the colon is kept: ":book_N the" gives
         // ":book".
         context1 = classerLine.substring(colon,concIndex);

         // Now get the 2nd context word
         colon2 = classerLine.indexOf(":", colon+1);
         if (colon2 < 0)
         {
            System.err.println("ERROR: no context (2nd context word)...skipping sentence #" + sentenceNum);
            errorCount++;
            sentenceNum++;
            classerLine = classerBR.readLine();
            parserLine = parserBR.readLine();
            continue;
         }

         // "real" word ends with an "_" or the first whitespace
         underscore2 = classerLine.indexOf("_", colon2+1);
         space2 = classerLine.indexOf(" ", colon2+1);
         concIndex = -1;
         // Unlike the first word, the second word may have no space after it, in which case an
         // underscore alone ends it.
         if ((underscore2 != -1) && ((space2 == -1) || (underscore2 <= space2)))
            concIndex = underscore2;
         else
            concIndex = space2;
         context2 = classerLine.substring(colon2,concIndex);

         // Both words keep their leading colons, so ":book" and ":flight" become ":book :flight".
         context = context1 + " " + context2;

         // For now, we assume 1-to-1 relationship for each sentence in both
         // flat files.
         outputHW.write("\t<sentence count=\"1\">\r\n");
         // The context and sentence text are written as they stand, while both trees are written
         // in the XML form that TreeUtil.getXML returns.
         outputHW.write("\t\t<context>" + context + "</context>\r\n");
         outputHW.write("\t\t<text>" + TreeUtil.getSentence(classerTree) + "</text>\r\n");
         outputHW.write("\t\t<classtree>" + TreeUtil.getXML(classerTree) + "</classtree>\r\n");
         outputHW.write("\t\t<parsetree>" + TreeUtil.getXML(parserTree) + "</parsetree>\r\n");
         outputHW.write("\t</sentence>\r\n");

         sentenceNum++;
         classerLine = classerBR.readLine();
         parserLine = parserBR.readLine();

      } /* end of loop for lines of sentence recordset file */

      // These tags close the three header lines, and closing the writer flushes what it has
      // buffered.
      outputHW.write("</sentencelist>\r\n");
      outputHW.write("</nludata>\r\n");
      outputHW.close();
   }

   public static void usage()
   {
      System.out.println("Usage: ");
      System.out.println("convertTBI <Classer TBI File Path> <Parser TBI File Path> <outputXMLFilePath>");
   }
}
