/*
 * Decides whether a CSS property name passes a list-based filter: filter returns the name when it
 * passes and null when it is dropped. Exact names are stored as keys of the table itself, while
 * names ending in "*" are kept as prefixes. A name counts as listed if it is a key or starts with
 * any prefix, and the mode decides whether listed names are kept or dropped.
 */
package de.lanrovia.util.style;

import java.util.Hashtable;
import java.util.Stack;

public class CSSPropertyFilter extends Hashtable {
   public static final int kIncludeListed = 0;
   public static final int kExcludeListed = 1;
   /**
    * kIncludeListed keeps only the listed names, and kExcludeListed drops them.
    */
   private int mode = kExcludeListed;
   private Stack prefixes = new Stack();

   public CSSPropertyFilter(int mode, String[] names) {
      this.mode = mode;

      for(int i = 0; i < names.length; ++i) {
         // For example "margin-*" stores the prefix "margin-", which matches "margin-left"; a bare
         // "*" stores an empty prefix that matches every name.
         if(names[i].endsWith("*")) {
            this.prefixes.push(names[i].substring(0, names[i].length() - 1));
         } else {
            this.put(names[i], "");
         }
      }

   }

   /**
    * Ids are turned into names through CSSProperties, so this form never adds prefixes.
    */
   public CSSPropertyFilter(int mode, int[] propertyIds) {
      this.mode = mode;

      for(int i = 0; i < propertyIds.length; ++i) {
         this.put(CSSProperties.translateToName(propertyIds[i]), "");
      }

   }

   public String filter(String name) {
      if(this.mode == kIncludeListed) {
         if(this.containsKey(name)) {
            return name;
         } else {
            if(this.prefixes.size() > 0) {
               for(int i = 0; i < this.prefixes.size(); ++i) {
                  if(name.startsWith((String)this.prefixes.elementAt(i))) {
                     return name;
                  }
               }
            }

            return null;
         }
      } else if(this.containsKey(name)) {
         return null;
      } else {
         if(this.prefixes.size() > 0) {
            for(int i = 0; i < this.prefixes.size(); ++i) {
               if(name.startsWith((String)this.prefixes.elementAt(i))) {
                  return null;
               }
            }
         }

         return name;
      }
   }

   public String filter(int propertyId) {
      return this.filter(CSSProperties.translateToName(propertyId));
   }
}
