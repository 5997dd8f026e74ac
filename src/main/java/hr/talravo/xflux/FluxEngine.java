/*
 * Picks resource variants for the current language, orientation, theme and dpi.
 * Config.updateCached must run again after the qualifier sets, language or theme change: for each
 * qualifier set it builds one MatchedQualifiers for landscape and one for portrait, keeping
 * matching qualifiers grouped by dpi. currentDpiBucket and findId then read the cache for the
 * current orientation and choose a dpi bucket through matchDpi.
 */
package hr.talravo.xflux;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FluxEngine implements IFlux.Engine {
   public Flux doc = new Flux();

   public IFlux.Providers providers;

   public static class MatchedQualifiers {
      public TreeMap<Integer, MatchedQualifierBucket> buckets = new TreeMap<>();

      public MatchedQualifiers( Flux.QualifierSet qus, String language, String orientation, String theme, int dpi ) {
         for( Flux.Qualifier q : qus.qs ) {
            // keep qualifiers that are unset or match the current language, orientation and theme
            if(
                  ("".equals( q.lg ) || language.equals( q.lg )) &&
                        ("".equals( q.ori ) || orientation.equals( q.ori ))
                        && ("".equals( q.thm ) || theme.equals( q.thm ))
                  ) {
               // Qualifiers with the same dpi share one bucket, and the TreeMap keeps buckets in
               // ascending dpi order for matchDpi.
               MatchedQualifierBucket qb = buckets.get( q.dpi );
               if (qb == null) {
                  qb = new MatchedQualifierBucket();
                  qb.dpi = q.dpi;
                  buckets.put(q.dpi, qb);
               }

               qb.add( q );
            }
         }
      }

      /**
       * Prefers an exact dpi bucket, then the dpi-0 bucket, then the smallest larger dpi, then the
       * largest dpi; returns null only when nothing matched. With buckets 160 and 320 and no 0,
       * dpi 240 gives 320 and dpi 480 also gives 320.
       */
      public MatchedQualifierBucket matchDpi( int dpi ) {
         MatchedQualifierBucket qb = buckets.get( dpi );
         if( qb != null )
            return qb;

         qb = buckets.get( 0 );
         if( qb != null )
            return qb;

         Integer dpic = buckets.ceilingKey( dpi );
         if( dpic != null )
            return buckets.get( dpic );

         if( buckets.isEmpty() )
            return null;

         dpic = buckets.lastKey();
         return buckets.get( dpic );
      }
   }

   public static class MatchedQualifierBucket {
      public int dpi = 0;
      public Map<String, Flux.Qualifier> q = new HashMap<>();

      public void add( Flux.Qualifier qu ) {
         // Keyed by qu, so a later qualifier with the same name replaces the earlier one.
         q.put( qu.qu, qu );
      }
   }

   public static class Config {
      public String language = "";
      public String orientation = "";
      public String theme = "";
      public int dpi = 100;

      public Flux.Qualifiers all = new Flux.Qualifiers();

      private Map<String, MatchedQualifiers> landscape = new HashMap<>();
      private Map<String, MatchedQualifiers> portrait = new HashMap<>();

      public void updateCached() {
         landscape.clear();
         portrait.clear();

         for( Flux.QualifierSet qus : all.buckets ) {
            landscape.put( qus.qus, new MatchedQualifiers( qus, language, "l", theme, dpi ) );
            portrait.put( qus.qus, new MatchedQualifiers( qus, language, "p", theme, dpi ) );
         }
      }

      public MatchedQualifierBucket currentDpiBucket(String qus) {
         // Any orientation other than "p" uses the landscape cache.
         if (orientation.equals( "p" )) {
            MatchedQualifiers mq = portrait.get( qus );
            if( mq != null )
               return mq.matchDpi( dpi );
         }
         else {
            MatchedQualifiers mq = landscape.get( qus );
            if( mq != null )
               return mq.matchDpi( dpi );
         }

         return null;
      }

      /**
       * Appends the name of one qualifier from the chosen dpi bucket, so id "logo" with matched
       * qualifier "en_l" becomes "logo_en_l"; ids with no qualifier set, no cached entry or no
       * matches return unchanged. With several qualifiers in the bucket, the one used follows
       * HashMap iteration order.
       */
      public String findId( String id ) {
         String qus = this.all.ids.get( id );

         if (qus != null) {
            MatchedQualifiers mq;

            if( orientation.equals( "p" ) )
               mq = portrait.get( qus );
            else
               mq = landscape.get( qus );

            if (mq != null && !mq.buckets.isEmpty()) {
               MatchedQualifierBucket b = mq.matchDpi( dpi );
               id += "_" + b.q.values().toArray(new Flux.Qualifier[1])[0].qu;
            }
         }

         return id;
      }
   }

   public Config config = new Config();
}
