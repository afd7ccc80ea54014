/*
 * Reads a pubsub XML element into a PubSubEvent. The event type comes from the namespace suffix
 * after the last '#'. Each child start tag is offered to KoinHolder.parseExtension, and only
 * non-null results are added, until the closing pubsub tag is reached.
 */
package max;

import org.xmlpull.v1.XmlPullParser;

public class PubSubParser
  implements PubSubElementParser {
  public PubSubParser() {
  }

  @Override
  public ParsedEvent parse(XmlPullParser parser) throws Exception {
    PubSubEvent pubSubEvent = new PubSubEvent();
    String namespace = parser.getNamespace();
    // For a namespace ending "#event" the type is EVENT, and a namespace with no '#' gives BASIC.
    // A suffix with no matching constant makes valueOf throw IllegalArgumentException.
    pubSubEvent.type = namespace.lastIndexOf('#') != -1 ? EventType
      .valueOf(namespace.substring(namespace.lastIndexOf('#') + 1)
                 .toUpperCase()) : EventType.BASIC;

    boolean done = false;
    int event;
    while (done == false) {
      event = parser.next();
      switch (event) {
        case XmlPullParser.START_TAG:
          EventExtension eventExtension = KoinHolder.parseExtension(parser.getName(), namespace, parser);
          if (eventExtension != null) {
            pubSubEvent.addExtension(eventExtension);
          }
          break;
        case XmlPullParser.END_TAG:
          // End tags with other names, such as those of nested children, are skipped; the loop
          // stops only at an end tag named pubsub.
          if (parser.getName().equals("pubsub")) {
            done = true;
          }
          break;
      }
    }
    return pubSubEvent;
  }
}
