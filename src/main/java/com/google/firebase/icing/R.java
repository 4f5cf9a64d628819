package com.google.firebase.icing;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int allowShortcuts = 2130968621;

    public static final int contentProviderUri = 2130968813;

    public static final int corpusId = 2130968829;

    public static final int corpusVersion = 2130968830;

    public static final int defaultIntentAction = 2130968888;

    public static final int defaultIntentActivity = 2130968889;

    public static final int defaultIntentData = 2130968890;

    public static final int documentMaxAgeSecs = 2130968906;

    public static final int featureType = 2130968973;

    public static final int indexPrefixes = 2130969058;

    public static final int inputEnabled = 2130969065;

    public static final int noIndex = 2130969262;

    public static final int paramName = 2130969284;

    public static final int paramValue = 2130969285;

    public static final int perAccountTemplate = 2130969293;

    public static final int schemaOrgProperty = 2130969338;

    public static final int schemaOrgType = 2130969339;

    public static final int searchEnabled = 2130969344;

    public static final int searchLabel = 2130969347;

    public static final int sectionContent = 2130969349;

    public static final int sectionFormat = 2130969350;

    public static final int sectionId = 2130969351;

    public static final int sectionType = 2130969352;

    public static final int sectionWeight = 2130969353;

    public static final int semanticallySearchable = 2130969360;

    public static final int settingsDescription = 2130969361;

    public static final int sourceClass = 2130969385;

    public static final int subsectionSeparator = 2130969413;

    public static final int toAddressesSection = 2130969519;

    public static final int trimmable = 2130969548;

    public static final int userInputSection = 2130969554;

    public static final int userInputTag = 2130969555;

    public static final int userInputValue = 2130969556;

    private attr() {}
  }

  public static final class id {
    public static final int contact = 2131361993;

    public static final int date = 2131362021;

    public static final int demote_common_words = 2131362030;

    public static final int demote_rfc822_hostnames = 2131362031;

    public static final int email = 2131362064;

    public static final int html = 2131362137;

    public static final int icon_uri = 2131362143;

    public static final int index_entity_types = 2131362150;

    public static final int instant_message = 2131362155;

    public static final int intent_action = 2131362156;

    public static final int intent_activity = 2131362157;

    public static final int intent_data = 2131362158;

    public static final int intent_data_id = 2131362159;

    public static final int intent_extra_data = 2131362160;

    public static final int large_icon_uri = 2131362174;

    public static final int match_global_nicknames = 2131362195;

    public static final int omnibox_title_section = 2131362269;

    public static final int omnibox_url_section = 2131362270;

    public static final int plain = 2131362295;

    public static final int rfc822 = 2131362319;

    public static final int text1 = 2131362449;

    public static final int text2 = 2131362450;

    public static final int thing_proto = 2131362472;

    public static final int url = 2131362502;

    private id() {}
  }

  public static final class styleable {
    public static final int[] AppDataSearch = { };

    public static final int Corpus_contentProviderUri = 0;

    public static final int Corpus_corpusId = 1;

    public static final int Corpus_corpusVersion = 2;

    public static final int Corpus_documentMaxAgeSecs = 3;

    public static final int Corpus_perAccountTemplate = 4;

    public static final int Corpus_schemaOrgType = 5;

    public static final int Corpus_semanticallySearchable = 6;

    public static final int Corpus_trimmable = 7;

    public static final int[] Corpus = new int[] {
        2130968813, 2130968829, 2130968830, 2130968906, 2130969293, 2130969339,
        2130969360, 2130969548
    };

    public static final int FeatureParam_paramName = 0;

    public static final int FeatureParam_paramValue = 1;

    public static final int[] FeatureParam = new int[] {
        2130969284, 2130969285
    };

    public static final int GlobalSearchCorpus_allowShortcuts = 0;

    public static final int[] GlobalSearchCorpus = new int[] {
        2130968621
    };

    public static final int GlobalSearchSection_sectionContent = 0;

    public static final int GlobalSearchSection_sectionType = 1;

    public static final int[] GlobalSearchSection = new int[] {
        2130969349, 2130969352
    };

    public static final int GlobalSearch_defaultIntentAction = 0;

    public static final int GlobalSearch_defaultIntentActivity = 1;

    public static final int GlobalSearch_defaultIntentData = 2;

    public static final int GlobalSearch_searchEnabled = 3;

    public static final int GlobalSearch_searchLabel = 4;

    public static final int GlobalSearch_settingsDescription = 5;

    public static final int[] GlobalSearch = new int[] {
        2130968888, 2130968889, 2130968890, 2130969344, 2130969347, 2130969361
    };

    public static final int IMECorpus_inputEnabled = 0;

    public static final int IMECorpus_sourceClass = 1;

    public static final int IMECorpus_toAddressesSection = 2;

    public static final int IMECorpus_userInputSection = 3;

    public static final int IMECorpus_userInputTag = 4;

    public static final int IMECorpus_userInputValue = 5;

    public static final int[] IMECorpus = new int[] {
        2130969065, 2130969385, 2130969519, 2130969554, 2130969555, 2130969556
    };

    public static final int SectionFeature_featureType = 0;

    public static final int[] SectionFeature = new int[] {
        2130968973
    };

    public static final int Section_indexPrefixes = 0;

    public static final int Section_noIndex = 1;

    public static final int Section_schemaOrgProperty = 2;

    public static final int Section_sectionFormat = 3;

    public static final int Section_sectionId = 4;

    public static final int Section_sectionWeight = 5;

    public static final int Section_subsectionSeparator = 6;

    public static final int[] Section = new int[] {
        2130969058, 2130969262, 2130969338, 2130969350,
        2130969351, 2130969353, 2130969413
    };

    private styleable() {}
  }
}
