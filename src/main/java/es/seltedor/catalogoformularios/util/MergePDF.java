/*
 * Wraps an XML data fragment in an XDP document. A fixed header opens the xdp root and the
 * datasets and data elements, the fragment is placed inside data, and a footer closes them and
 * adds a pdf element pointing at the template plus an empty xfdf element. getApplicationType
 * supplies the MIME type that goes with this output.
 */
package es.seltedor.catalogoformularios.util;

public class MergePDF {

    private static String applicationType = "application/vnd.adobe.xdp+xml";
    /**
     * Opens xdp:xdp, xfa:datasets and xfa:data in that order; getFootPDF closes them in reverse,
     * so the two must be changed together.
     */
    private static String headerPDF =
            "<?xml version=\"1.0\" encoding='UTF-8'?>\n"
                    +
                    "<?xfa generator=\"AdobeDesigner_V7.0\" APIVersion=\"2.2.4333.0\"?>\n"
                    +
                    "<xdp:xdp xmlns:xdp=\"http://ns.adobe.com/xdp/\">\n"
                    +
                    "<xfa:datasets xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\">\n"
                    +
                    "<xfa:data xfa:dataNode=\"dataGroup\">\n";

    public static String getApplicationType() {
        return applicationType;
    }

    private static String getFootPDF(String pathPdfTemplate ) {
        return
                "</xfa:data>\n"
                        +
                        "</xfa:datasets>\n"
                        +
                        "<pdf href=\""+pathPdfTemplate+"\" xmlns=\"http://ns.adobe.com/xdp/pdf/\" />\n"
                        +
                        "<xfdf xmlns=\"http://ns.adobe.com/xfdf/\" xml:space=\"preserve\">\n"
                        +
                        "</xfdf>\n"
                        +
                        "</xdp:xdp>\n";
    }

    /**
     * Both arguments are inserted as-is without escaping: xml must be a well-formed fragment meant
     * for xfa:data, and pathPdfTemplate must already be valid as an href attribute value.
     */
    public static String construct(String pathPdfTemplate, String xml) {
        return headerPDF +
                xml +
                getFootPDF(pathPdfTemplate);
    }

}
