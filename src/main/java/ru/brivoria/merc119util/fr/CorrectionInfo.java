package ru.brivoria.merc119util.fr;

import java.util.Date;

public class CorrectionInfo {
	
    public int correctionType;          // Тип коррекции:            
                                        // 0 - самостоятельная операция 
                                        // 1 - операция по предписанию
    
    
    //------- Следующие поля должны быть указаны только для correctionType = 1 (по предписанию)
    
    public Date causeDocDate;           // Дата документа основания для коррекции
    public String causeDocNum;          // Номер документа основания для коррекции



    
public CorrectionInfo() {
        setDefaults();
    }

/**
 * The default is type 0, an independent correction, so a null date and an empty number are
 * allowed. Type 1 needs both filled.
 */
public void setDefaults() {
	correctionType = 0;
	
	causeDocDate = null;
	causeDocNum  = "";
	}
	
}
